// Stand-in for Tensura Reincarnated's RequestNamingMenuPacket: only what Tensura Minesura calls.
package io.github.manasmods.tensura.network.c2s;

public class RequestNamingMenuPacket {
    public static enum NamingType {
        ;
    }
}
