// Stand-in for Minecraft's AttributeSupplier: only what Tensura Minesura calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;

/** The attributes an entity type has, each with its base value. */
public class AttributeSupplier {
    private final Map<Holder<Attribute>, Double> baseValues;

    AttributeSupplier(Map<Holder<Attribute>, Double> baseValues) {
        this.baseValues = Collections.unmodifiableMap(new LinkedHashMap<>(baseValues));
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return this.baseValues.containsKey(attribute);
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        Double value = this.baseValues.get(attribute);
        if (value == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute);
        }
        return value;
    }

    public double getValue(Holder<Attribute> attribute) {
        return this.createInstance(attribute).getValue();
    }

    /** A fresh instance of the attribute with this supplier's base value, or null if it has none. */
    public AttributeInstance createInstance(Holder<Attribute> attribute) {
        Double value = this.baseValues.get(attribute);
        if (value == null) {
            return null;
        }
        AttributeInstance instance = new AttributeInstance(attribute);
        instance.setBaseValue(value);
        return instance;
    }

    /** Every attribute and its base value, in the order added. */
    public Map<Holder<Attribute>, Double> getBaseValues() {
        return this.baseValues;
    }

    public static class Builder {
        private final Map<Holder<Attribute>, Double> baseValues = new LinkedHashMap<>();

        public Builder add(Holder<Attribute> attribute) {
            this.baseValues.put(attribute, attribute.value().getDefaultValue());
            return this;
        }

        public Builder add(Holder<Attribute> attribute, double baseValue) {
            this.baseValues.put(attribute, baseValue);
            return this;
        }

        public AttributeSupplier build() {
            return new AttributeSupplier(this.baseValues);
        }
    }
}
