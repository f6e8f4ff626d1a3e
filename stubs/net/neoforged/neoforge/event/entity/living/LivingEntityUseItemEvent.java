// Stand-in for NeoForge's LivingEntityUseItemEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.event.entity.living;

public class LivingEntityUseItemEvent {
    public static class Finish {
    }
}
