// Stand-in for Minecraft's Attributes: only what Tensura Minesura calls.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** The vanilla attributes the mod names, registered in the attribute registry under minecraft:<name>. */
public class Attributes {
    public static final Holder<Attribute> ARMOR = register("generic.armor", 0.0D, 0.0D, 30.0D);
    public static final Holder<Attribute> ARMOR_TOUGHNESS = register("generic.armor_toughness", 0.0D, 0.0D, 20.0D);
    public static final Holder<Attribute> ATTACK_DAMAGE = register("generic.attack_damage", 2.0D, 0.0D, 2048.0D);
    public static final Holder<Attribute> ATTACK_KNOCKBACK = register("generic.attack_knockback", 0.0D, 0.0D, 5.0D);
    public static final Holder<Attribute> ATTACK_SPEED = register("generic.attack_speed", 4.0D, 0.0D, 1024.0D);
    public static final Holder<Attribute> BLOCK_BREAK_SPEED = register("player.block_break_speed", 1.0D, 0.0D, 1024.0D);
    public static final Holder<Attribute> BLOCK_INTERACTION_RANGE = register("player.block_interaction_range", 4.5D, 0.0D, 64.0D);
    public static final Holder<Attribute> ENTITY_INTERACTION_RANGE = register("player.entity_interaction_range", 3.0D, 0.0D, 64.0D);
    public static final Holder<Attribute> FLYING_SPEED = register("generic.flying_speed", 0.4D, 0.0D, 1024.0D);
    public static final Holder<Attribute> FOLLOW_RANGE = register("generic.follow_range", 32.0D, 0.0D, 2048.0D);
    public static final Holder<Attribute> JUMP_STRENGTH = register("generic.jump_strength", 0.42D, 0.0D, 32.0D);
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = register("generic.knockback_resistance", 0.0D, 0.0D, 1.0D);
    public static final Holder<Attribute> LUCK = register("generic.luck", 0.0D, -1024.0D, 1024.0D);
    /** Without the game's 1024 ceiling: Tensura's bosses and forms go far above it (any value a float health holds). */
    public static final Holder<Attribute> MAX_HEALTH = register("generic.max_health", 20.0D, 1.0D, Float.MAX_VALUE);
    public static final Holder<Attribute> MOVEMENT_SPEED = register("generic.movement_speed", 0.7D, 0.0D, 1024.0D);
    public static final Holder<Attribute> SAFE_FALL_DISTANCE = register("generic.safe_fall_distance", 3.0D, -1024.0D, 1024.0D);
    public static final Holder<Attribute> SCALE = register("generic.scale", 1.0D, 0.0625D, 16.0D);
    public static final Holder<Attribute> STEP_HEIGHT = register("generic.step_height", 0.6D, 0.0D, 10.0D);

    /**
     * None of these is marked syncable here, while the game marks many of them, max health among
     * them, to be sent to clients.
     */
    private static Holder<Attribute> register(String name, double defaultValue, double min, double max) {
        Attribute attribute = new RangedAttribute("attribute.name." + name, defaultValue, min, max);
        return Registry.registerForHolder(BuiltInRegistries.ATTRIBUTE, ResourceLocation.withDefaultNamespace(name), attribute);
    }
}
