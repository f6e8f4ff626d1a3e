/*
 * Defines a harmful gold effect that freezes an entity in place. Four modifiers cut movement,
 * attack speed, jump strength and block-break speed, and a fifth adds knockback resistance. On the
 * server, every tick pins the entity's rotation and horizontal motion. The rotation captured on
 * the first server tick is kept in a static map keyed by entity id, shared across all holders, and
 * removed in onEffectRemoved. Server players are also sent a look-at packet so their client camera
 * snaps back to the locked direction.
 */
package com.daltario.tensura_minesura.effect;

import io.github.manasmods.tensura.effect.template.TensuraMobEffect;

import java.awt.Color;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.network.protocol.game.ClientboundPlayerLookAtPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class HolyBindEffect extends TensuraMobEffect {

    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "holy_bind");

    private record Rot(float yaw, float pitch) {}
    /**
     * onEffectRemoved is the only place an entry is removed; until then the same id keeps its
     * first captured rotation.
     */
    private static final Map<Integer, Rot> LOCKS = new ConcurrentHashMap<>();

    public HolyBindEffect() {
        super(MobEffectCategory.HARMFUL, new Color(0xFF, 0xD2, 0x4B).getRGB());

        // ADD_MULTIPLIED_TOTAL with -1.0 multiplies the final value by 0, so movement speed drops
        // to zero; the next two modifiers work the same way.
        this.addAttributeModifier(
                Attributes.MOVEMENT_SPEED, ID,
                -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        this.addAttributeModifier(
                Attributes.ATTACK_SPEED, ID,
                -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        // -10.0 multiplies the final value by -9, and the attribute's lower bound clamps the
        // negative result.
        this.addAttributeModifier(
                Attributes.JUMP_STRENGTH, ID,
                -10.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        this.addAttributeModifier(
                Attributes.BLOCK_BREAK_SPEED, ID,
                -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);

        // Adds a flat 1.0 to knockback resistance, so an entity starting at 0 reaches the
        // attribute's usual maximum.
        this.addAttributeModifier(
                Attributes.KNOCKBACK_RESISTANCE, ID,
                1.0D, AttributeModifier.Operation.ADD_VALUE);
    }

    @Override
    public boolean applyEffectTick(LivingEntity e, int amplifier) {
        // Only the server applies the lock; the client side returns before changing anything.
        if (e.level().isClientSide) return false;

        // A player in flight is switched out of flight on every tick.
        if (e instanceof Player p && p.getAbilities().flying) {
            p.getAbilities().flying = false;
        }

        // Rotation is captured on the first tick and held for the rest of the effect
        Rot rot = LOCKS.computeIfAbsent(e.getId(), id -> new Rot(e.getYRot(), e.getXRot()));
        float yaw   = rot.yaw();
        float pitch = rot.pitch();

        e.setYRot(yaw);
        e.setXRot(pitch);
        // Both the current and the previous-tick rotation fields are set, so interpolation between
        // ticks shows no turning.
        e.setYHeadRot(yaw); e.yBodyRot  = yaw; e.yHeadRotO = yaw; e.yBodyRotO = yaw; e.xRotO = pitch; e.yRotO= yaw;
        // Only horizontal velocity is zeroed; the vertical part is kept, so a bound entity still
        // falls.
        e.setDeltaMovement(0, e.getDeltaMovement().y, 0);

        if (e instanceof ServerPlayer sp) {
            // The target is one block from the eyes along the locked direction; for example, yaw 0
            // and pitch 0 give a point 1 block towards +Z.
            Vec3 look = sp.getEyePosition().add(Vec3.directionFromRotation(pitch,yaw));
            sp.connection.send(new ClientboundPlayerLookAtPacket(
                    EntityAnchorArgument.Anchor.EYES,
                    look.x, look.y, look.z));
        }
        return true;
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // Runs the lock on every tick rather than at an interval.
        return true;
    }

    @Override
    public void onEffectRemoved(LivingEntity entity, MobEffectInstance instance) {
        // Dropping the entry lets a later application capture a fresh rotation instead of reusing
        // the old one for the same entity id.
        LOCKS.remove(entity.getId());
    }
}
