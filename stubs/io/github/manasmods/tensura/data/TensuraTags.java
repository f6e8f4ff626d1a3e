// Stand-in for Tensura Reincarnated's TensuraTags: only what Tensura Minesura calls.
package io.github.manasmods.tensura.data;

public class TensuraTags {
    public static class DamageTypes {
    }
}
