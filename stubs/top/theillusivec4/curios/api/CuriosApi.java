// Stand-in for Curios' CuriosApi: only what Tensura Minesura calls.
package top.theillusivec4.curios.api;

public class CuriosApi {
}
