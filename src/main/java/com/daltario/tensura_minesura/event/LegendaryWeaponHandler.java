package com.daltario.tensura_minesura.event;

import io.github.manasmods.tensura.damage.TensuraDamageTypes;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Projectiles tagged with a legendary element in their persistent data deal an extra flat 45
 * damage on hit, as light-elemental damage for "light" and darkness-elemental damage otherwise.
 * The victim's invulnerability frames are suspended for that hit and restored afterwards.
 */
public class LegendaryWeaponHandler {
    public static final String TAG = "minesura_legendary_element";

    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        Entity proj = event.getSource().getDirectEntity();
        // Only hits with a direct entity can carry the tag; sources without one, such as plain
        // melee or environmental damage, are skipped.
        if (proj == null) return;
        String el = proj.getPersistentData().getString(TAG);
        // A missing tag reads back as an empty string, so untagged projectiles stop here.
        if (el.isEmpty()) return;

        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide) return;

        // Any non-empty value other than "light" falls back to darkness.
        ResourceKey<DamageType> type = el.equals("light")
                ? TensuraDamageTypes.LIGHT_ELEMENTAL
                : TensuraDamageTypes.DARKNESS_ELEMENTAL;

        // Zeroing the timer lets the bonus hit land during the victim's invulnerability frames.
        // Restoring the saved value leaves those frames as they were.
        int inv = victim.invulnerableTime;
        victim.invulnerableTime = 0;
        victim.hurt(TensuraDamageTypes.getDamageSource(victim.level(), type), 45.0f);
        victim.invulnerableTime = inv;
    }
}
