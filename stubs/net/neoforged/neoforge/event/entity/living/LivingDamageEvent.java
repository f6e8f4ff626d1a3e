// Stand-in for NeoForge's LivingDamageEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.event.entity.living;

public class LivingDamageEvent {
    public static class Post {
    }
}
