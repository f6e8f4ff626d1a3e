// Stand-in for ManasCore's ManasCoreAttributes: only what Tensura Minesura calls.
package io.github.manasmods.manascore.attribute.api;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;

/** ManasCore's attributes, registered in the attribute registry under manascore:<name>. */
public class ManasCoreAttributes {
    public static final Holder<Attribute> CRITICAL_ATTACK_CHANCE = register("critical_attack_chance", 0.0D, 0.0D, 100.0D);
    public static final Holder<Attribute> CRITICAL_DAMAGE_MULTIPLIER = register("critical_damage_multiplier", 1.5D, 0.0D, 1024.0D);

    private static Holder<Attribute> register(String name, double defaultValue, double min, double max) {
        Attribute attribute = new RangedAttribute("manascore.attribute." + name, defaultValue, min, max);
        return Registry.registerForHolder(BuiltInRegistries.ATTRIBUTE, ResourceLocation.fromNamespaceAndPath("manascore", name), attribute);
    }
}
