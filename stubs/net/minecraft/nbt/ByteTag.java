// Stand-in for Minecraft's ByteTag: only what Tensura Minesura calls.
package net.minecraft.nbt;

public class ByteTag extends NumericTag {
    private final byte value;

    private ByteTag(byte value) {
        this.value = value;
    }

    public static ByteTag valueOf(byte value) {
        return new ByteTag(value);
    }

    @Override
    public byte getId() {
        return Tag.TAG_BYTE;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }
}
