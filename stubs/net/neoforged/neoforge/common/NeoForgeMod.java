// Stand-in for NeoForge's NeoForgeMod: only the attribute Tensura's races set.
package net.neoforged.neoforge.common;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;

/** NeoForge's own attributes, registered under neoforge:<name>. */
public class NeoForgeMod {
    /** How fast a living entity swims (1 = normal). */
    public static final Holder<Attribute> SWIM_SPEED = Registry.registerForHolder(BuiltInRegistries.ATTRIBUTE,
            ResourceLocation.fromNamespaceAndPath("neoforge", "swim_speed"), new RangedAttribute("neoforge.swim_speed", 1.0D, 0.0D, 1024.0D));
}
