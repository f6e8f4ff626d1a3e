// Stand-in for Tensura Reincarnated's TensuraAttributes: only what Tensura Minesura calls.
package io.github.manasmods.tensura.registry.attribute;

import io.github.manasmods.tensura.registry.TensuraRegistration;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;

public class TensuraAttributes {
    public static final Holder<Attribute> ABILITY_LEARNING_GAIN = register("ability_learning_gain", 0.0D, 0.0D, 1024.0D);
    public static final Holder<Attribute> ABILITY_MASTERY_GAIN = register("ability_mastery_gain", 0.0D, 0.0D, 1024.0D);
    public static final Holder<Attribute> AURA_GAIN = register("aura_gain", 0.0D, 0.0D, 1024.0D);
    public static final Holder<Attribute> AURA_REGENERATION_MULTIPLIER = register("aura_regeneration_multiplier", 1.0D, 0.0D, 1024.0D);
    public static final Holder<Attribute> AUTO_MELEE_DODGE_CHANCE = register("auto_melee_dodge_chance", 0.0D, 0.0D, 100.0D);
    public static final Holder<Attribute> AUTO_PROJECTILE_DODGE_CHANCE = register("auto_projectile_dodge_chance", 0.0D, 0.0D, 100.0D);
    public static final Holder<Attribute> CHANT_SPEED = register("chant_speed", 1.0D, 0.0D, 1024.0D);
    public static final Holder<Attribute> DODGE_INVULNERABILITY = register("dodge_invulnerability", 0.0D, 0.0D, 1024.0D);
    public static final Holder<Attribute> DODGE_NEGATE_CHANCE = register("dodge_negate_chance", 0.0D, 0.0D, 100.0D);
    public static final Holder<Attribute> DODGE_STRENGTH = register("dodge_strength", 0.0D, 0.0D, 1024.0D);
    public static final Holder<Attribute> FLAME_BOOST = register("flame_boost", 1.0D, 0.0D, 1024.0D);
    public static final Holder<Attribute> HEAT_SENSE_RADIUS = register("heat_sense_radius", 0.0D, 0.0D, 1024.0D);
    public static final Holder<Attribute> HEIGHT_MULTIPLIER = register("height_multiplier", 1.0D, 0.0D, 1024.0D);
    public static final Holder<Attribute> LAW_DEGRADATION = register("law_degradation", 0.0D, 0.0D, 1024.0D);
    public static final Holder<Attribute> LIGHT_BOOST = register("light_boost", 1.0D, 0.0D, 1024.0D);
    public static final Holder<Attribute> MAGICULE_GAIN = register("magicule_gain", 0.0D, 0.0D, 1024.0D);
    public static final Holder<Attribute> MAGICULE_REGENERATION_MULTIPLIER = register("magicule_regeneration_multiplier", 1.0D, 0.0D, 1024.0D);
    public static final Holder<Attribute> MAGIC_COST_MULTIPLIER = register("magic_cost_multiplier", 1.0D, 0.0D, 1024.0D);
    public static final Holder<Attribute> MAX_AURA = register("max_aura", 1000.0D, 0.0D, 1000000000000.0D);
    public static final Holder<Attribute> MAX_MAGICULE = register("max_magicule", 1000.0D, 0.0D, 1000000000000.0D);
    public static final Holder<Attribute> MAX_SPIRITUAL_HEALTH = register("max_spiritual_health", 100.0D, 0.0D, 1000000000000.0D);
    public static final Holder<Attribute> MULTILAYER_BARRIER = register("multilayer_barrier", 0.0D, 0.0D, 1000000000000.0D);
    public static final Holder<Attribute> PHYSICAL_RESIST_DEGRADATION = register("physical_resist_degradation", 0.0D, 0.0D, 1024.0D);
    public static final Holder<Attribute> RESISTANCE_DEGRADATION = register("resistance_degradation", 0.0D, 0.0D, 1024.0D);
    public static final Holder<Attribute> SPIRITUAL_HEALTH_REGENERATION = register("spiritual_health_regeneration", 1.0D, 0.0D, 1024.0D);
    public static final Holder<Attribute> WIDTH_MULTIPLIER = register("width_multiplier", 1.0D, 0.0D, 1024.0D);

    private static Holder<Attribute> register(String name, double defaultValue, double min, double max) {
        Attribute attribute = new RangedAttribute("attribute.tensura." + name, defaultValue, min, max);
        return Registry.registerForHolder(BuiltInRegistries.ATTRIBUTE, TensuraRegistration.id(name), attribute);
    }
}
