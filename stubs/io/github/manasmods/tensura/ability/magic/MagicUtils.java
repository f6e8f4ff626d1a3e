// Stand-in for Tensura Reincarnated's MagicUtils: only what Tensura Minesura calls.
package io.github.manasmods.tensura.ability.magic;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.SkillUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public final class MagicUtils {
    public static final ResourceLocation CHANT_ANNULMENT = ResourceLocation.fromNamespaceAndPath("tensura", "chant_annulment");

    private MagicUtils() {
    }

    /** Whether the entity casts without chanting: it has Chant Annulment switched on. */
    public static boolean hasChantAnnulment(LivingEntity entity) {
        ManasSkill skill = SkillAPI.getSkillRegistry().get(CHANT_ANNULMENT);
        return skill != null && SkillUtils.isSkillToggled(entity, skill);
    }
}
