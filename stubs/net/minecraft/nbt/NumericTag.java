// Stand-in for Minecraft's NumericTag: the number tags' common base (byte, int, long, float, double).
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract Number getAsNumber();

    public int getAsInt() {
        return getAsNumber().intValue();
    }

    public long getAsLong() {
        return getAsNumber().longValue();
    }

    public float getAsFloat() {
        return getAsNumber().floatValue();
    }

    public double getAsDouble() {
        return getAsNumber().doubleValue();
    }

    public byte getAsByte() {
        return getAsNumber().byteValue();
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public String getAsString() {
        return getAsNumber().toString();
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((NumericTag) o).getAsNumber().equals(getAsNumber());
    }

    @Override
    public int hashCode() {
        return getAsNumber().hashCode();
    }

    @Override
    public String toString() {
        // Prints the bare number, without the type suffix (such as 1b or 2.5d) Minecraft's numeric
        // tags print.
        return getAsString();
    }
}
