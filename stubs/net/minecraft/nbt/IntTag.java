// Stand-in for Minecraft's IntTag: only what Tensura Minesura calls.
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    private final int value;

    private IntTag(int value) {
        this.value = value;
    }

    public static IntTag valueOf(int value) {
        return new IntTag(value);
    }

    @Override
    public byte getId() {
        return Tag.TAG_INT;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }
}
