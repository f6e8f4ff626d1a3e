// Stand-in for Minecraft's DamageType: only what Tensura Minesura calls.
package net.minecraft.world.damagesource;

/** A kind of damage: its message id (death message key part) and the food exhaustion it causes. */
public record DamageType(String msgId, float exhaustion) {
    public DamageType(String msgId) {
        this(msgId, 0.1F);
    }
}
