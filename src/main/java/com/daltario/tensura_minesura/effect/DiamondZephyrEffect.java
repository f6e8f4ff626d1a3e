/*
 * Defines a beneficial light-blue effect made up only of three attribute modifiers, boosting
 * movement speed, knockback resistance and flame boost. It overrides no tick behaviour.
 */
package com.daltario.tensura_minesura.effect;

import io.github.manasmods.tensura.effect.template.TensuraMobEffect;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import java.awt.Color;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class DiamondZephyrEffect extends TensuraMobEffect {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "diamond_zephyr");

    public DiamondZephyrEffect() {
        super(MobEffectCategory.BENEFICIAL, new Color(80, 180, 230).getRGB());
        // ADD_MULTIPLIED_TOTAL with 0.4 multiplies the final speed by 1.4, for example 0.1 becomes
        // 0.14. All three modifiers share ID, which works because each sits on a different
        // attribute.
        this.addAttributeModifier(
                Attributes.MOVEMENT_SPEED, ID, 0.4, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        // Adds a flat 0.4 to knockback resistance, on top of whatever value the entity already
        // has.
        this.addAttributeModifier(
                Attributes.KNOCKBACK_RESISTANCE, ID, 0.4, AttributeModifier.Operation.ADD_VALUE);
        this.addAttributeModifier(
                TensuraAttributes.FLAME_BOOST, ID, 0.2, AttributeModifier.Operation.ADD_VALUE);
    }
}
