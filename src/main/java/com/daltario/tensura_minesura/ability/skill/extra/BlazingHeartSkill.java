/*
 * A toggleable extra skill with a single mode. The mode id, name colour and icon path all come
 * from modeId() and color(), so a subclass overrides those two methods to reskin it. While
 * toggled, it ticks and earns mastery on a fixed tick rhythm, and it charges no aura or magicules
 * itself.
 */
package com.daltario.tensura_minesura.ability.skill.extra;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Blazing Heart — toggled on, the heart burns aura (upkeep and motes in HeartArtsHandler) and its
 * mastery grows; mastering it opens Blazing Rings.
 */
public class BlazingHeartSkill extends Skill {

    /**
     * This is one point every 10 seconds at 20 ticks per second.
     */
    private static final int MASTERY_INTERVAL = 200;

    public BlazingHeartSkill() { super(SkillType.EXTRA); }

    @Override public int getModes(ManasSkillInstance instance) { return 1; }
    @Override public String getModeId(ManasSkillInstance i, int m) { return modeId(); }

    protected String modeId() { return "blazing_heart"; }

    protected ChatFormatting color() { return ChatFormatting.GOLD; }

    public double getAuraCost(LivingEntity e, ManasSkillInstance i, int m) { return 0D; }
    public double getMagiculeCost(LivingEntity e, ManasSkillInstance i, int m) { return 0D; }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) { return true; }

    @Override
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) { return instance.isToggled(); }

    @Override
    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide || !instance.isToggled()) return;
        // Points are tied to entity.tickCount, not to the moment of toggling. For example, a
        // toggle at tickCount 350 earns its first point at tick 400.
        if (entity.tickCount % MASTERY_INTERVAL == 0) instance.addMasteryPoint(entity);
    }

    @Nullable
    public MutableComponent getColoredName() {
        MutableComponent n = super.getName();
        // A null inherited name is returned as null, without styling.
        return n == null ? null : n.withStyle(color());
    }

    public ResourceLocation getSkillIcon() {
        // For the base class the path is tensura_minesura:textures/skill/blazing_heart.png; a
        // subclass's modeId changes the file name.
        return ResourceLocation.fromNamespaceAndPath("tensura_minesura", "textures/skill/" + modeId() + ".png");
    }
}
