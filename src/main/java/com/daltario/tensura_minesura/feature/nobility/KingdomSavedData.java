/*
 * Holds the world's kingdom list as saved data and answers lookups over it. get always resolves
 * storage through the server's overworld, so callers in any dimension share one instance.
 * addKingdom and removeKingdom mark the data dirty themselves. Code that changes a Kingdom in
 * place must call dirty() afterwards, or the change may never be written. save writes one compound
 * per kingdom under "kingdoms", and load rebuilds them in the same order.
 */
package com.daltario.tensura_minesura.feature.nobility;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persistência dos reinos, guardada na raiz (overworld) do save. {@link #get(ServerLevel)} sempre
 * devolve a MESMA instância independentemente da dimensão — reinos são globais ao mundo.
 */
public class KingdomSavedData extends SavedData {

    private static final String NAME = "tensura_minesura_kingdoms";

    private final List<Kingdom> kingdoms = new ArrayList<>();

    public static KingdomSavedData get(ServerLevel level) {
        // Every dimension is redirected to the overworld, so the key NAME lives in a single
        // storage.
        ServerLevel overworld = level.getServer().overworld();
        return overworld.getDataStorage().computeIfAbsent(
                new Factory<>(KingdomSavedData::new, KingdomSavedData::load, DataFixTypes.SAVED_DATA_COMMAND_STORAGE),
                NAME);
    }

    public List<Kingdom> getKingdoms() {
        return kingdoms;
    }

    public Kingdom kingdomOf(UUID player) {
        // Linear scan that returns the first kingdom listing the player. grant refuses anyone who
        // already holds a title, which keeps the match unique.
        for (Kingdom k : kingdoms) if (k.contains(player)) return k;
        return null;
    }

    public Kingdom byName(String name) {
        // The match ignores case, so "Avalon" and "avalon" count as the same name when found and
        // rename check for duplicates.
        for (Kingdom k : kingdoms) if (k.getName().equalsIgnoreCase(name)) return k;
        return null;
    }

    public Title titleOf(UUID player) {
        Kingdom k = kingdomOf(player);
        return k == null ? null : k.titleOf(player);
    }

    public void addKingdom(Kingdom kingdom) {
        kingdoms.add(kingdom);
        setDirty();
    }

    public void removeKingdom(Kingdom kingdom) {
        kingdoms.remove(kingdom);
        setDirty();
    }

    /** Use após mutar um {@link Kingdom} (promover/rebaixar/etc.) para marcar o save como sujo. */
    public void dirty() {
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Kingdom k : kingdoms) list.add(k.save());
        tag.put("kingdoms", list);
        return tag;
    }

    public static KingdomSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        KingdomSavedData data = new KingdomSavedData();
        ListTag list = tag.getList("kingdoms", Tag.TAG_COMPOUND);
        // Only compound entries are read. A "kingdoms" key holding another type gives an empty
        // list, so no kingdoms are loaded.
        for (int i = 0; i < list.size(); i++) data.kingdoms.add(Kingdom.load(list.getCompound(i)));
        return data;
    }
}
