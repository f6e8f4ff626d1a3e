// Stand-in for Minecraft's LongTag: only what Tensura Minesura calls.
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    private final long value;

    private LongTag(long value) {
        this.value = value;
    }

    public static LongTag valueOf(long value) {
        return new LongTag(value);
    }

    @Override
    public byte getId() {
        return Tag.TAG_LONG;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }
}
