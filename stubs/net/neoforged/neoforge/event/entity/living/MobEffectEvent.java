// Stand-in for NeoForge's MobEffectEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.event.entity.living;

public class MobEffectEvent {
    public static class Applicable {
        public static enum Result {
            ;
        }
    }
    public static class Expired {
    }
}
