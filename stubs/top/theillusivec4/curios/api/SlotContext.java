// Stand-in for Curios' SlotContext: only what Tensura Minesura calls.
package top.theillusivec4.curios.api;

public class SlotContext {
}
