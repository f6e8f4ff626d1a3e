// Stand-in for Minecraft's NbtOps: converts NBT tags to and from plain Java values (see DynamicOps).
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    protected NbtOps() {
    }

    @Override
    public Object toJava(Tag tag) {
        if (tag == null) return null;
        if (tag instanceof NumericTag n) return n.getAsNumber();
        if (tag instanceof StringTag) return tag.getAsString();
        if (tag instanceof IntArrayTag a) return a.getAsIntArray();
        if (tag instanceof ListTag l) {
            List<Object> out = new ArrayList<>();
            for (Tag t : l) out.add(toJava(t));
            return out;
        }
        if (tag instanceof CompoundTag c) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (String k : c.getAllKeys()) out.put(k, toJava(c.get(k)));
            return out;
        }
        throw new IllegalArgumentException("Unknown tag " + tag);
    }

    @Override
    public Tag fromJava(Object value) {
        // A null value becomes an empty compound here; Minecraft's NbtOps uses EndTag for an empty
        // value.
        if (value == null) return new CompoundTag();
        if (value instanceof Tag t) return t;
        if (value instanceof Boolean b) return ByteTag.valueOf((byte) (b ? 1 : 0));
        if (value instanceof Byte b) return ByteTag.valueOf(b);
        // Shorts become IntTag here; Minecraft's NbtOps.createShort makes a ShortTag.
        if (value instanceof Short s) return IntTag.valueOf(s);
        if (value instanceof Integer i) return IntTag.valueOf(i);
        if (value instanceof Long l) return LongTag.valueOf(l);
        if (value instanceof Float f) return FloatTag.valueOf(f);
        if (value instanceof Number n) return DoubleTag.valueOf(n.doubleValue());
        if (value instanceof String s) return StringTag.valueOf(s);
        if (value instanceof int[] a) return new IntArrayTag(a);
        if (value instanceof List<?> list) {
            ListTag out = new ListTag();
            for (Object o : list) out.add(fromJava(o));
            return out;
        }
        if (value instanceof Map<?, ?> map) {
            CompoundTag out = new CompoundTag();
            for (Map.Entry<?, ?> e : map.entrySet()) {
                if (e.getValue() != null) out.put(String.valueOf(e.getKey()), fromJava(e.getValue()));
            }
            return out;
        }
        throw new IllegalArgumentException("Cannot store " + value.getClass().getSimpleName() + " as NBT");
    }
}
