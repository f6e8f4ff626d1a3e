// Stand-in for Curios' ICurioItem: only what Tensura Minesura calls.
package top.theillusivec4.curios.api.type.capability;

public interface ICurioItem {
}
