// Stand-in for Minecraft's EntityDataSerializers: only what Tensura Minesura calls.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public class EntityDataSerializers {
    /**
     * Each serializer here only copies values, while Minecraft's also carries a stream codec that
     * encodes the value for the network.
     */
    public static final EntityDataSerializer<Byte> BYTE = v -> v;
    public static final EntityDataSerializer<Integer> INT = v -> v;
    public static final EntityDataSerializer<Float> FLOAT = v -> v;
    public static final EntityDataSerializer<Boolean> BOOLEAN = v -> v;
    public static final EntityDataSerializer<String> STRING = v -> v;
    public static final EntityDataSerializer<Optional<UUID>> OPTIONAL_UUID = v -> v;
    public static final EntityDataSerializer<CompoundTag> COMPOUND_TAG = CompoundTag::copy;
    public static final EntityDataSerializer<ItemStack> ITEM_STACK = ItemStack::copy;
}
