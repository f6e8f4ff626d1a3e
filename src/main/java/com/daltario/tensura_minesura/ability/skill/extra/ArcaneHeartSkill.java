package com.daltario.tensura_minesura.ability.skill.extra;

import net.minecraft.ChatFormatting;

/** Arcane Heart — the magicule twin of {@link BlazingHeartSkill}; mastering it opens Arcane Rings. */
public class ArcaneHeartSkill extends BlazingHeartSkill {

    @Override protected String modeId() { return "arcane_heart"; }

    @Override protected ChatFormatting color() { return ChatFormatting.LIGHT_PURPLE; }
}
