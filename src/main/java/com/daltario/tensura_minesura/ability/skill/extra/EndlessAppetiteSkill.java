/*
 * An extra skill with no behaviour of its own. It only styles the inherited name yellow and points
 * its icon at a fixed texture.
 */
package com.daltario.tensura_minesura.ability.skill.extra;

import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/** Endless Appetite — learned after eating 15 Dubious Food (EndlessAppetiteHandler). */
public class EndlessAppetiteSkill extends Skill {

    public EndlessAppetiteSkill() { super(SkillType.EXTRA); }

    @Nullable
    public MutableComponent getColoredName() {
        MutableComponent n = super.getName();
        // A null name passes through as null.
        return n == null ? null : n.withStyle(ChatFormatting.YELLOW);
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("tensura_minesura", "textures/skill/endless_appetite.png");
    }
}
