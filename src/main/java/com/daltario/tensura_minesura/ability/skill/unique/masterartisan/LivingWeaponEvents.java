package com.daltario.tensura_minesura.ability.skill.unique.masterartisan;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Recalls a player's living weapons when he disconnects or dies, and sends them at whatever
 * he attacks or whatever attacks him.
 */
@EventBusSubscriber(modid = "tensura_minesura")
public final class LivingWeaponEvents {
    private LivingWeaponEvents() {}

    /**
     * Logout and death do the same cleanup: recall the living weapons, then remove orbiters, so
     * none outlast the player.
     */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            LivingWeaponEntity.recallAll(sp);
            LivingWeaponEntity.despawnOrbiters(sp);
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            LivingWeaponEntity.recallAll(sp);
            LivingWeaponEntity.despawnOrbiters(sp);
        }
    }

    /** Player hits something → his blades join in on that target. */
    @SubscribeEvent
    public static void onOwnerAttack(AttackEntityEvent event) {
        // Only living targets redirect the blades; hitting any other entity does nothing here.
        if (event.getEntity() instanceof ServerPlayer sp) {
            if (event.getTarget() instanceof LivingEntity target) {
                sic(sp, target);
            }
        }
    }

    /** Player is struck by something → his blades focus that attacker. */
    @SubscribeEvent
    public static void onOwnerHurt(LivingIncomingDamageEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            // getEntity is the responsible entity, so a shooter is targeted rather than its
            // projectile. Self-inflicted damage is excluded.
            if (event.getSource().getEntity() instanceof LivingEntity attacker && attacker != sp) {
                sic(sp, attacker);
            }
        }
    }

    /**
     * Applies to every weapon reported active for this player; with none, nothing happens.
     */
    private static void sic(ServerPlayer sp, LivingEntity target) {
        for (LivingWeaponEntity weapon : LivingWeaponEntity.getActiveWeapons(sp)) {
            weapon.sicOn(target);
        }
    }
}
