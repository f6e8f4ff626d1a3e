// Stand-in for Minecraft's FriendlyByteBuf: typed reads/writes over a netty ByteBuf.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

/**
 * This class only wraps a netty ByteBuf, while Minecraft's FriendlyByteBuf extends ByteBuf, so
 * this one cannot be passed where a ByteBuf is expected.
 */
public class FriendlyByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;

    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    /** A fresh growable buffer. */
    public FriendlyByteBuf() {
        this(Unpooled.buffer());
    }

    public ByteBuf unwrap() {
        return source;
    }

    public int readableBytes() {
        return source.readableBytes();
    }

    public boolean readBoolean() {
        return source.readBoolean();
    }

    public FriendlyByteBuf writeBoolean(boolean v) {
        source.writeBoolean(v);
        return this;
    }

    public byte readByte() {
        return source.readByte();
    }

    public FriendlyByteBuf writeByte(int v) {
        source.writeByte(v);
        return this;
    }

    public int readInt() {
        return source.readInt();
    }

    public FriendlyByteBuf writeInt(int v) {
        source.writeInt(v);
        return this;
    }

    public long readLong() {
        return source.readLong();
    }

    public FriendlyByteBuf writeLong(long v) {
        source.writeLong(v);
        return this;
    }

    public float readFloat() {
        return source.readFloat();
    }

    public FriendlyByteBuf writeFloat(float v) {
        source.writeFloat(v);
        return this;
    }

    public double readDouble() {
        return source.readDouble();
    }

    public FriendlyByteBuf writeDouble(double v) {
        source.writeDouble(v);
        return this;
    }

    public int readVarInt() {
        int value = 0, shift = 0;
        byte b;
        do {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            b = source.readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return value;
    }

    public FriendlyByteBuf writeVarInt(int v) {
        while ((v & ~0x7F) != 0) {
            source.writeByte((v & 0x7F) | 0x80);
            v >>>= 7;
        }
        source.writeByte(v);
        return this;
    }

    public long readVarLong() {
        long value = 0;
        int shift = 0;
        byte b;
        do {
            if (shift >= 70) throw new IllegalStateException("VarLong too big");
            b = source.readByte();
            value |= (long) (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return value;
    }

    public FriendlyByteBuf writeVarLong(long v) {
        while ((v & ~0x7FL) != 0) {
            source.writeByte((int) (v & 0x7F) | 0x80);
            v >>>= 7;
        }
        source.writeByte((int) v);
        return this;
    }

    public String readUtf() {
        return readUtf(MAX_STRING_LENGTH);
    }

    public String readUtf(int maxLength) {
        int len = readVarInt();
        // Oversized strings throw IllegalStateException here; Minecraft throws netty's
        // DecoderException.
        if (len > maxLength * 3) throw new IllegalStateException("String too long: " + len + " bytes");
        byte[] bytes = new byte[len];
        source.readBytes(bytes);
        String s = new String(bytes, StandardCharsets.UTF_8);
        if (s.length() > maxLength) throw new IllegalStateException("String too long: " + s.length() + " > " + maxLength);
        return s;
    }

    public FriendlyByteBuf writeUtf(String s) {
        return writeUtf(s, MAX_STRING_LENGTH);
    }

    public FriendlyByteBuf writeUtf(String s, int maxLength) {
        // This check throws IllegalStateException here; Minecraft throws netty's EncoderException.
        if (s.length() > maxLength) throw new IllegalStateException("String too long: " + s.length() + " > " + maxLength);
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    public UUID readUUID() {
        return new UUID(readLong(), readLong());
    }

    public FriendlyByteBuf writeUUID(UUID id) {
        writeLong(id.getMostSignificantBits());
        writeLong(id.getLeastSignificantBits());
        return this;
    }

    public BlockPos readBlockPos() {
        return BlockPos.of(readLong());
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        return writeLong(pos.asLong());
    }

    public ResourceLocation readResourceLocation() {
        return ResourceLocation.parse(readUtf());
    }

    public FriendlyByteBuf writeResourceLocation(ResourceLocation id) {
        return writeUtf(id.toString());
    }

    public <T extends Enum<T>> T readEnum(Class<T> type) {
        return type.getEnumConstants()[readVarInt()];
    }

    public FriendlyByteBuf writeEnum(Enum<?> value) {
        return writeVarInt(value.ordinal());
    }

    /** A compound tag (or null). */
    public CompoundTag readNbt() {
        Tag t = readTag();
        return t instanceof CompoundTag c ? c : null;
    }

    public FriendlyByteBuf writeNbt(Tag tag) {
        writeTag(tag);
        return this;
    }

    /**
     * Counts and lengths here are VarInts, every list element carries its own type byte, and each
     * compound entry writes its key before its type byte with no closing TAG_END; Minecraft writes
     * the NBT binary format with int lengths, one element type per list, type before name and a
     * closing TAG_END, so bytes from the two do not match.
     */
    private void writeTag(Tag tag) {
        if (tag == null) {
            writeByte(Tag.TAG_END);
            return;
        }
        writeByte(tag.getId());
        switch (tag.getId()) {
            case Tag.TAG_BYTE -> writeByte(((NumericTag) tag).getAsByte());
            case Tag.TAG_INT -> writeInt(((NumericTag) tag).getAsInt());
            case Tag.TAG_LONG -> writeLong(((NumericTag) tag).getAsLong());
            case Tag.TAG_FLOAT -> writeFloat(((NumericTag) tag).getAsFloat());
            case Tag.TAG_DOUBLE -> writeDouble(((NumericTag) tag).getAsDouble());
            case Tag.TAG_STRING -> writeUtf(tag.getAsString());
            case Tag.TAG_INT_ARRAY -> {
                int[] a = ((IntArrayTag) tag).getAsIntArray();
                writeVarInt(a.length);
                for (int v : a) writeInt(v);
            }
            case Tag.TAG_LIST -> {
                ListTag l = (ListTag) tag;
                writeVarInt(l.size());
                for (Tag t : l) writeTag(t);
            }
            case Tag.TAG_COMPOUND -> {
                CompoundTag c = (CompoundTag) tag;
                writeVarInt(c.size());
                for (String k : c.getAllKeys()) {
                    writeUtf(k);
                    writeTag(c.get(k));
                }
            }
            default -> throw new IllegalStateException("Cannot write tag type " + tag.getId());
        }
    }

    private Tag readTag() {
        byte id = readByte();
        switch (id) {
            case Tag.TAG_END: return null;
            case Tag.TAG_BYTE: return ByteTag.valueOf(readByte());
            case Tag.TAG_INT: return IntTag.valueOf(readInt());
            case Tag.TAG_LONG: return LongTag.valueOf(readLong());
            case Tag.TAG_FLOAT: return FloatTag.valueOf(readFloat());
            case Tag.TAG_DOUBLE: return DoubleTag.valueOf(readDouble());
            case Tag.TAG_STRING: return StringTag.valueOf(readUtf());
            case Tag.TAG_INT_ARRAY: {
                int[] a = new int[readVarInt()];
                for (int i = 0; i < a.length; i++) a[i] = readInt();
                return new IntArrayTag(a);
            }
            case Tag.TAG_LIST: {
                ListTag l = new ListTag();
                int n = readVarInt();
                for (int i = 0; i < n; i++) l.add(readTag());
                return l;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag c = new CompoundTag();
                int n = readVarInt();
                for (int i = 0; i < n; i++) {
                    String k = readUtf();
                    c.put(k, readTag());
                }
                return c;
            }
            default: throw new IllegalStateException("Unknown tag type " + id);
        }
    }
}
