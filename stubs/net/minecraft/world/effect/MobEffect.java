// Stand-in for Minecraft's MobEffect: only what Tensura Minesura calls.
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    private final Map<Holder<Attribute>, ModifierTemplate> attributeModifiers = new LinkedHashMap<>();

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public MobEffectCategory getCategory() {
        return this.category;
    }

    public int getColor() {
        return this.color;
    }

    public boolean isBeneficial() {
        return this.category == MobEffectCategory.BENEFICIAL;
    }

    public boolean isInstantenous() {
        return false;
    }

    /** Called on the ticks chosen by shouldApplyEffectTickThisTick; false removes the effect. */
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        return true;
    }

    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return false;
    }

    /** Called once when an instance of this effect is added to an entity. */
    public void onEffectStarted(LivingEntity entity, int amplifier) {
    }

    /** Called when an instance of this effect is taken off an entity (removed or run out). */
    public void onEffectRemoved(LivingEntity entity, MobEffectInstance instance) {
    }

    public MobEffect addAttributeModifier(Holder<Attribute> attribute, ResourceLocation id, double amount,
            AttributeModifier.Operation operation) {
        this.attributeModifiers.put(attribute, new ModifierTemplate(id, amount, operation));
        return this;
    }

    /** Each attribute modifier of this effect at the given amplifier (amount times amplifier + 1). */
    public void createModifiers(int amplifier, BiConsumer<Holder<Attribute>, AttributeModifier> output) {
        this.attributeModifiers.forEach((attribute, template) -> output.accept(attribute, template.create(amplifier)));
    }

    /** Puts this effect's modifiers on the entity's attributes (host side of adding the effect). */
    public void addAttributeModifiers(LivingEntity entity, int amplifier) {
        this.createModifiers(amplifier, (attribute, modifier) -> {
            AttributeInstance instance = entity.getAttribute(attribute);
            if (instance != null) {
                instance.removeModifier(modifier.id());
                instance.addTransientModifier(modifier);
            }
        });
    }

    /** Takes this effect's modifiers off the entity's attributes (host side of removing the effect). */
    public void removeAttributeModifiers(LivingEntity entity) {
        this.attributeModifiers.forEach((attribute, template) -> {
            AttributeInstance instance = entity.getAttribute(attribute);
            if (instance != null) {
                instance.removeModifier(template.id());
            }
        });
    }

    public String getDescriptionId() {
        ResourceLocation key = BuiltInRegistries.MOB_EFFECT.getKey(this);
        return key == null ? "effect.unregistered" : "effect." + key.getNamespace() + "." + key.getPath();
    }

    public Component getDisplayName() {
        return Component.translatable(this.getDescriptionId());
    }

    private record ModifierTemplate(ResourceLocation id, double amount, AttributeModifier.Operation operation) {
        AttributeModifier create(int amplifier) {
            return new AttributeModifier(this.id, this.amount * (amplifier + 1), this.operation);
        }
    }
}
