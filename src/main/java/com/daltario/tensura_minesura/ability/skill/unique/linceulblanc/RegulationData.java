/*
 * Persists the positions the skill has changed, and their decay levels, as world saved data. The
 * map is keyed by GlobalPos so one store covers every dimension. LinceulBlancEvents reads and
 * changes the public map directly and calls setDirty, and save/load convert it to and from an NBT
 * list.
 */
package com.daltario.tensura_minesura.ability.skill.unique.linceulblanc;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public class RegulationData extends SavedData {
    /**
     * Maps each changed position to its decay, 0 to 10 in steps of 2. Writers must call setDirty
     * or the change is not saved.
     */
    public final Map<GlobalPos, Integer> blockRegistry = new HashMap<>();

    /**
     * Always uses the overworld's storage, whichever level is passed in, and creates an empty
     * instance the first time it is used.
     */
    public static RegulationData get(ServerLevel level) {
        return level.getServer().overworld().getDataStorage()
                .computeIfAbsent(new Factory<>(RegulationData::new, RegulationData::load, DataFixTypes.LEVEL), "regulation_blocks");
    }

    public static RegulationData load(CompoundTag nbt, HolderLookup.Provider registries) {
        RegulationData data = new RegulationData();
        // 10 is the NBT type id for compound tags, so entries of any other type are skipped.
        ListTag list = nbt.getList("positions", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            // An entry with an unreadable position falls back to the origin.
            BlockPos pos = NbtUtils.readBlockPos(tag, "pos").orElse(BlockPos.ZERO);
            // parse throws on a malformed dimension id, which aborts the whole load.
            ResourceLocation dim = ResourceLocation.parse(tag.getString("dim"));
            int decay = tag.getInt("decay");

            ResourceKey<Level> worldKey = ResourceKey.create(Registries.DIMENSION, dim);
            data.blockRegistry.put(GlobalPos.of(worldKey, pos), decay);
        }
        return data;
    }

    /**
     * Writes one compound per entry holding the position, the dimension id as a string and the
     * decay value.
     */
    public CompoundTag save(CompoundTag nbt, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Map.Entry<GlobalPos, Integer> entry : blockRegistry.entrySet()) {
            CompoundTag tag = new CompoundTag();
            tag.put("pos", NbtUtils.writeBlockPos(entry.getKey().pos()));
            tag.putString("dim", entry.getKey().dimension().location().toString());
            tag.putInt("decay", entry.getValue());
            list.add(tag);
        }
        nbt.put("positions", list);
        return nbt;
    }
}
