// Stand-in for Minecraft's AttributeInstance: only what Tensura Minesura calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

/** One attribute of one entity: a base value plus modifiers (by id); the value is computed from them. */
public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private final Consumer<AttributeInstance> onDirty;
    private final Map<ResourceLocation, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Set<ResourceLocation> permanent = new HashSet<>();
    private double baseValue;

    public AttributeInstance(Holder<Attribute> attribute, Consumer<AttributeInstance> onDirty) {
        this.attribute = attribute;
        this.onDirty = onDirty;
        this.baseValue = attribute.value().getDefaultValue();
    }

    public AttributeInstance(Holder<Attribute> attribute) {
        this(attribute, inst -> { });
    }

    public Holder<Attribute> getAttribute() {
        return this.attribute;
    }

    public double getBaseValue() {
        return this.baseValue;
    }

    public void setBaseValue(double baseValue) {
        if (baseValue != this.baseValue) {
            this.baseValue = baseValue;
            this.onDirty.accept(this);
        }
    }

    public Set<AttributeModifier> getModifiers() {
        return Set.copyOf(this.modifiers.values());
    }

    public AttributeModifier getModifier(ResourceLocation id) {
        return this.modifiers.get(id);
    }

    public boolean hasModifier(ResourceLocation id) {
        return this.modifiers.containsKey(id);
    }

    public void addTransientModifier(AttributeModifier modifier) {
        if (this.modifiers.containsKey(modifier.id())) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute: " + modifier.id());
        }
        this.put(modifier, false);
    }

    public void addOrUpdateTransientModifier(AttributeModifier modifier) {
        this.put(modifier, false);
    }

    public void addPermanentModifier(AttributeModifier modifier) {
        if (this.modifiers.containsKey(modifier.id())) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute: " + modifier.id());
        }
        this.put(modifier, true);
    }

    public void addOrReplacePermanentModifier(AttributeModifier modifier) {
        this.put(modifier, true);
    }

    private void put(AttributeModifier modifier, boolean isPermanent) {
        this.modifiers.put(modifier.id(), modifier);
        if (isPermanent) {
            this.permanent.add(modifier.id());
        } else {
            this.permanent.remove(modifier.id());
        }
        this.onDirty.accept(this);
    }

    public boolean removeModifier(ResourceLocation id) {
        this.permanent.remove(id);
        boolean removed = this.modifiers.remove(id) != null;
        if (removed) {
            this.onDirty.accept(this);
        }
        return removed;
    }

    public void removeModifier(AttributeModifier modifier) {
        this.removeModifier(modifier.id());
    }

    public void removeModifiers() {
        this.modifiers.clear();
        this.permanent.clear();
        this.onDirty.accept(this);
    }

    /** The modifiers added as permanent (those a save would keep). */
    public Collection<AttributeModifier> getPermanentModifiers() {
        return this.modifiers.values().stream().filter(m -> this.permanent.contains(m.id())).toList();
    }

    /** Base, plus every ADD_VALUE; then plus that times each ADD_MULTIPLIED_BASE; then times (1 + each ADD_MULTIPLIED_TOTAL). */
    public double getValue() {
        // The value is worked out again on every call, where Minecraft's AttributeInstance keeps a
        // cached value until a change marks it dirty; the result is the same.
        double base = this.baseValue;
        for (AttributeModifier m : this.modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_VALUE) {
                base += m.amount();
            }
        }
        double value = base;
        for (AttributeModifier m : this.modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) {
                value += base * m.amount();
            }
        }
        for (AttributeModifier m : this.modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) {
                value *= 1.0 + m.amount();
            }
        }
        return this.attribute.value().sanitizeValue(value);
    }
}
