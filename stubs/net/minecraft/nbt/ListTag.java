// Stand-in for Minecraft's ListTag: only what Tensura Minesura calls.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    public ListTag() {
    }

    /** Element type of the list (TAG_END while empty). */
    public int getElementType() {
        return list.isEmpty() ? Tag.TAG_END : list.get(0).getId();
    }

    @Override
    public byte getId() {
        return Tag.TAG_LIST;
    }

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public Tag set(int index, Tag tag) {
        return list.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        // Accepts any tag type, as set does; Minecraft's throws UnsupportedOperationException on a
        // type differing from the list's.
        list.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        return list.remove(index);
    }

    public CompoundTag getCompound(int index) {
        if (index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag c) return c;
        return new CompoundTag();
    }

    public ListTag getList(int index) {
        if (index >= 0 && index < list.size() && list.get(index) instanceof ListTag l) return l;
        return new ListTag();
    }

    public String getString(int index) {
        if (index < 0 || index >= list.size()) return "";
        Tag t = list.get(index);
        return t.getId() == Tag.TAG_STRING ? t.getAsString() : t.toString();
    }

    public int getInt(int index) {
        // Converts any number tag, as getFloat and getDouble do; Minecraft's gives 0 for other
        // than the exact type.
        return index >= 0 && index < list.size() && list.get(index) instanceof NumericTag n ? n.getAsInt() : 0;
    }

    public float getFloat(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof NumericTag n ? n.getAsFloat() : 0f;
    }

    public double getDouble(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof NumericTag n ? n.getAsDouble() : 0.0;
    }

    @Override
    public ListTag copy() {
        ListTag c = new ListTag();
        for (Tag t : list) c.list.add(t.copy());
        return c;
    }

    @Override
    public String getAsString() {
        return toString();
    }
}
