// Stand-in for Minecraft's RangedAttribute: only what Tensura Minesura calls.
package net.minecraft.world.entity.ai.attributes;

public class RangedAttribute extends Attribute {
    private final double minValue;
    private final double maxValue;

    /**
     * Nothing checks that min ≤ default ≤ max here; the game's RangedAttribute throws
     * IllegalArgumentException otherwise.
     */
    public RangedAttribute(String descriptionId, double defaultValue, double minValue, double maxValue) {
        super(descriptionId, defaultValue);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public double getMinValue() {
        return this.minValue;
    }

    public double getMaxValue() {
        return this.maxValue;
    }

    @Override
    public double sanitizeValue(double value) {
        if (Double.isNaN(value)) {
            return this.minValue;
        }
        return Math.max(this.minValue, Math.min(this.maxValue, value));
    }
}
