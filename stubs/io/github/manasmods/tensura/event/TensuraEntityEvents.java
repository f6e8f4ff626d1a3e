// Stand-in for Tensura Reincarnated's TensuraEntityEvents: only what Tensura Minesura calls.
package io.github.manasmods.tensura.event;

public class TensuraEntityEvents {
    public static class NamingEvent {
    }
}
