/*
 * Stores duel arenas as world saved data, kept in the overworld's data storage under "duel_data"
 * whichever level is passed to get. get returns the stored instance, building it through load when
 * saved data exists or through the empty constructor otherwise. load and save mirror each other:
 * each arena becomes one compound in an "arenas" list, with its name and dimension always written
 * and each position or safe-zone field written only when set.
 */
package com.daltario.tensura_minesura.feature.duel;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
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

public class DuelData extends SavedData {

    /**
     * Keyed by arena name; the linked map keeps insertion order, so save writes arenas in the
     * order they were loaded or added.
     */
    public final Map<String, DuelArena> arenas = new LinkedHashMap<>();

    public static DuelData get(ServerLevel level) {
        return level.getServer().overworld().getDataStorage().computeIfAbsent(
                new Factory<>(DuelData::new, DuelData::load, DataFixTypes.LEVEL),
                "duel_data"
        );
    }

    public static DuelData load(CompoundTag nbt, HolderLookup.Provider registries) {
        DuelData data = new DuelData();
        // Type 10 is the NBT compound type, so entries of any other type are not returned; a
        // missing list reads as empty and yields no arenas.
        ListTag list = nbt.getList("arenas", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            String name = tag.getString("name");
            ResourceKey<Level> dim = ResourceKey.create(Registries.DIMENSION,
                    ResourceLocation.parse(tag.getString("dim")));
            DuelArena arena = new DuelArena(name, dim);
            if (tag.contains("corner1")) {
                // An absent key leaves the field as the DuelArena constructor set it; a present
                // but unreadable position becomes null.
                arena.corner1 = NbtUtils.readBlockPos(tag, "corner1").orElse(null);
            }
            if (tag.contains("corner2")) {
                arena.corner2 = NbtUtils.readBlockPos(tag, "corner2").orElse(null);
            }
            if (tag.contains("spawn1")) {
                arena.spawn1 = NbtUtils.readBlockPos(tag, "spawn1").orElse(null);
            }
            if (tag.contains("spawn2")) {
                arena.spawn2 = NbtUtils.readBlockPos(tag, "spawn2").orElse(null);
            }
            if (tag.contains("safeZoneDim")) {
                arena.safeZoneDimension = ResourceKey.create(Registries.DIMENSION,
                        ResourceLocation.parse(tag.getString("safeZoneDim")));
            }
            if (tag.contains("safeZoneCorner1")) {
                arena.safeZoneCorner1 = NbtUtils.readBlockPos(tag, "safeZoneCorner1").orElse(null);
            }
            if (tag.contains("safeZoneCorner2")) {
                arena.safeZoneCorner2 = NbtUtils.readBlockPos(tag, "safeZoneCorner2").orElse(null);
            }
            // A repeated name replaces the earlier arena, so only the last entry with a given name
            // survives.
            data.arenas.put(name, arena);
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag nbt, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (DuelArena arena : arenas.values()) {
            CompoundTag tag = new CompoundTag();
            tag.putString("name", arena.name);
            // Dimensions are stored as their resource location text, which load turns back into a
            // key with ResourceLocation.parse.
            tag.putString("dim", arena.dimension.location().toString());
            // Null fields are skipped rather than written, matching the contains checks in load.
            if (arena.corner1 != null) tag.put("corner1", NbtUtils.writeBlockPos(arena.corner1));
            if (arena.corner2 != null) tag.put("corner2", NbtUtils.writeBlockPos(arena.corner2));
            if (arena.spawn1 != null) tag.put("spawn1", NbtUtils.writeBlockPos(arena.spawn1));
            if (arena.spawn2 != null) tag.put("spawn2", NbtUtils.writeBlockPos(arena.spawn2));
            if (arena.safeZoneDimension != null)
                tag.putString("safeZoneDim", arena.safeZoneDimension.location().toString());
            if (arena.safeZoneCorner1 != null)
                tag.put("safeZoneCorner1", NbtUtils.writeBlockPos(arena.safeZoneCorner1));
            if (arena.safeZoneCorner2 != null)
                tag.put("safeZoneCorner2", NbtUtils.writeBlockPos(arena.safeZoneCorner2));
            list.add(tag);
        }
        nbt.put("arenas", list);
        return nbt;
    }
}
