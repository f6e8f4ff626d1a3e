package com.daltario.tensura_minesura.ability.skill.intrinsic.cursed;

import com.daltario.tensura_minesura.core.ModUtil;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Helper used by the rest of the mod to query
 * a player’s current curse circle.
 */
public final class CurseState {
    private CurseState() {}

    // Registry id of the cursed intrinsic skill
    private static final ResourceLocation CURSED_ID =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "cursed_intrinsic");

    /**
     * Tag key on the cursed intrinsic instance. A missing key reads as 0.
     */
    private static final String TAG_CIRCLE = "circle";

    /** Returns the stored curse circle, or 0 if the entity has none. */
    public static int getCircle(LivingEntity entity) {
        // Returns 0 both when the entity lacks the skill and when no circle was stored.
        return ModUtil.getInstance(entity, CURSED_ID)
                .map(inst -> inst.getOrCreateTag().getInt(TAG_CIRCLE))
                .orElse(0);
    }

    /** Stores the circle on the player's cursed intrinsic skill instance. */
    public static void setCircle(Player player, int circle) {
        // Does nothing if the player lacks the cursed intrinsic skill.
        ModUtil.getInstance(player, CURSED_ID).ifPresent(inst -> {
            inst.getOrCreateTag().putInt(TAG_CIRCLE, circle);
            inst.markDirty();
        });
    }

    /**
     * True if the entity is in the given circle, or in circle 9,
     * which counts as every circle.
     */
    public static boolean has(LivingEntity entity, int circleNumber) {
        int circle = getCircle(entity);
        // An entity with no circle reads as 0, so has(entity, 0) is true for it.
        return circle == circleNumber || circle == 9;
    }
}
