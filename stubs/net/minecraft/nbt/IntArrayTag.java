// Stand-in for Minecraft's IntArrayTag: only what Tensura Minesura calls.
package net.minecraft.nbt;

import java.util.Arrays;

public class IntArrayTag implements Tag {
    private final int[] data;

    public IntArrayTag(int[] data) {
        // The array is copied here and again by getAsIntArray; Minecraft's IntArrayTag keeps and
        // returns the caller's array itself.
        this.data = data.clone();
    }

    public int[] getAsIntArray() {
        return data.clone();
    }

    @Override
    public byte getId() {
        return Tag.TAG_INT_ARRAY;
    }

    @Override
    public Tag copy() {
        return new IntArrayTag(data);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntArrayTag t && Arrays.equals(t.data, data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        return Arrays.toString(data);
    }
}
