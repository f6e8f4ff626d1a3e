/*
 * Tells whether an entity is a player whose current race id is in this mod's namespace with a path
 * ending in "_soul". A missing race or any exception while reading it counts as no.
 */
package com.daltario.tensura_minesura.race.soul;

import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class SoulRaceHelper {

    private SoulRaceHelper() {}

    public static boolean isSoulRace(LivingEntity entity) {
        if (!(entity instanceof Player)) return false;
        try {
            ManasRaceInstance inst = RaceAPI.getRaceFrom(entity).getRace().orElse(null);
            if (inst == null) return false;
            ResourceLocation id = inst.getRace().getRegistryName();
            // A null id, another namespace, or a path such as "lesser_souls" gives false, while a
            // path like "king_soul" gives true.
            return id != null && id.getNamespace().equals("tensura_minesura") && id.getPath().endsWith("_soul");
        } catch (Exception e) {
            return false;
        }
    }
}
