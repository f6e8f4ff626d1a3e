// Stand-in for NeoForge's Tags: only what Tensura Minesura calls.
package net.neoforged.neoforge.common;

public class Tags {
    public static class Blocks {
    }
}
