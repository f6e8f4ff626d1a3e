package com.daltario.tensura_minesura.client;

import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.entity.human.CloneEntity;

import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Decides which living entity renders translucent, and at what opacity.
 * Spirit-race players fade to ~75% ({@link #SPIRIT_ALPHA}); shadow clones fade
 * to ~80% ({@link #SHADOW_ALPHA}).
 */
public final class SpiritTransparency {
    // Mysticism's elemental races.
    private static final Set<ResourceLocation> SPIRIT_RACES = Set.of(
            rl("lesser_elemental"),
            rl("medium_elemental"),
            rl("greater_elemental"),
            rl("elemental_lord"),
            rl("divine_elemental"));

    // ~80% opacity for shadow clones.
    private static final int SHADOW_ALPHA = 204;
    // ~75% opacity for spirit-race players.
    private static final int SPIRIT_ALPHA = 191;

    private SpiritTransparency() {
    }

    private static ResourceLocation rl(String path) {
        return ResourceLocation.fromNamespaceAndPath("mysticism", path);
    }

    public static boolean isSpiritPlayer(LivingEntity entity) {
        if (!(entity instanceof Player)) {
            return false;
        }
        // A player with no race, or a race outside SPIRIT_RACES, gives false.
        return RaceAPI.getRaceFrom(entity).getRace()
                .map(ManasRaceInstance::getRaceId)
                .map(SPIRIT_RACES::contains)
                .orElse(false);
    }

    public static boolean isShadowClone(LivingEntity entity) {
        if (!(entity instanceof CloneEntity)) {
            return false;
        }
        Component name = entity.getCustomName();
        // Only clones whose custom name starts with the exact, case-sensitive "Shadow of " count.
        return name != null && name.getString().startsWith("Shadow of ");
    }

    /** 0 (fully solid) for normal entities, the fade alpha for spirit/clone. */
    public static int fadeAlpha(LivingEntity entity) {
        // Clones are tested first, so SHADOW_ALPHA wins if both tests would match.
        if (isShadowClone(entity)) {
            return SHADOW_ALPHA;
        }
        if (isSpiritPlayer(entity)) {
            return SPIRIT_ALPHA;
        }
        // Callers must read 0 as "no fade", not as a fully transparent alpha.
        return 0;
    }

    /** Apply an alpha while preserving the color's RGB. */
    public static int applyAlpha(int color, int alpha) {
        // The alpha should be 0 to 255. For example, 0xFF336699 with 191 gives 0xBF336699.
        return (color & 0x00FFFFFF) | (alpha << 24);
    }
}
