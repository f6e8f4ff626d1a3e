package com.daltario.tensura_minesura.ability.skill.intrinsic.nightmare;

import io.github.manasmods.manascore.race.api.RaceAPI;

import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Nightmare identity: the tier rank is read from the held race
 * (nightmare_sleeper / awakened / master / saint). Each Nightmare also rolls a random ASPECT and
 * FLAW, stored under fixed persistent data keys.
 */
public final class NightmareData {
    private NightmareData() {}

    /**
     * The Aspect key doubles as the "identity already rolled" marker checked in rollIfAbsent.
     */
    public static final String PD_ASPECT = "NightmareAspect";
    public static final String PD_FLAW = "NightmareFlaw";

    // race registry id -> nightmare tier rank (sleeper 1 .. saint 4)
    private static final Map<ResourceLocation, Integer> RACE_RANK = Map.of(
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "nightmare_sleeper"), 1,
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "nightmare_awakened"), 2,
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "nightmare_master"), 3,
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "nightmare_saint"), 4);

    /** 0 if not a Nightmare, else 1..4 from the held race. Any race-lookup failure returns 0. */
    public static int rank(LivingEntity entity) {
        try {
            return RaceAPI.getRaceFrom(entity).getRace()
                    .map(inst -> RACE_RANK.getOrDefault(inst.getRace().getRegistryName(), 0))
                    .orElse(0);
        } catch (Exception e) {
            return 0; // never crash the caller on an unexpected race-lookup failure
        }
    }

    /** Awakened iff the player holds a Nightmare race (rank >= 1). */
    public static boolean isAwakened(LivingEntity entity) {
        return rank(entity) > 0;
    }

    /**
     * Null when nothing is stored yet or the stored name no longer matches a constant.
     */
    public static NightmareAspect getAspect(Player player) {
        String s = player.getPersistentData().getString(PD_ASPECT);
        try { return s.isEmpty() ? null : NightmareAspect.valueOf(s); } catch (Exception e) { return null; }
    }

    /**
     * Same rules as getAspect: null on an empty or unrecognised stored name.
     */
    public static NightmareFlaw getFlaw(Player player) {
        String s = player.getPersistentData().getString(PD_FLAW);
        try { return s.isEmpty() ? null : NightmareFlaw.valueOf(s); } catch (Exception e) { return null; }
    }

    /**
     * Roll a random Aspect + Flaw for this Nightmare if no Aspect is stored yet. Once stored, it is
     * not re-rolled.
     */
    public static void rollIfAbsent(Player player) {
        CompoundTag pd = player.getPersistentData();
        // Only the Aspect is checked, because both values are always written together below.
        if (!pd.getString(PD_ASPECT).isEmpty()) return; // already manifested an identity

        RandomSource rng = player.getRandom();
        // Uniform pick. Adding a constant changes the odds for new rolls only, since stored names
        // are never re-rolled.
        NightmareAspect aspect = NightmareAspect.values()[rng.nextInt(NightmareAspect.values().length)];
        NightmareFlaw flaw = NightmareFlaw.values()[rng.nextInt(NightmareFlaw.values().length)];
        pd.putString(PD_ASPECT, aspect.name());
        pd.putString(PD_FLAW, flaw.name());
    }
}
