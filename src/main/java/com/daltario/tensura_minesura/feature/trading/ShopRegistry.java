/*
 * Keeps the world-saved list of registered shops, each an Entry with a dimension-qualified
 * position, owner UUID, owner name and shop name. add replaces any entry at the same position and
 * remove deletes it, and both mark the data dirty so it is written on the next save. save and load
 * map each entry to a compound with Dim, Pos, Owner, OwnerName and ShopName keys.
 */
package com.daltario.tensura_minesura.feature.trading;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public class ShopRegistry extends SavedData {

    public static class Entry {
        /**
         * Must be non-null, because remove compares entries with e.pos.equals.
         */
        public GlobalPos pos;
        public UUID owner;
        public String ownerName = "";
        public String shopName = "";
    }

    /**
     * Public and mutable; only add and remove mark the data dirty, so direct edits to this list
     * are not flagged for saving.
     */
    public final List<Entry> shops = new ArrayList<>();

    /**
     * Stored in the overworld's data storage, so all dimensions share one list.
     */
    public static ShopRegistry get(MinecraftServer server) {
        return server.overworld().getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(ShopRegistry::new, ShopRegistry::load, DataFixTypes.LEVEL), "minesura_shops");
    }

    public void add(GlobalPos pos, UUID owner, String ownerName, String shopName) {
        // Removing first keeps at most one entry per position through add, so re-registering at
        // the same position replaces its owner and names.
        remove(pos);
        Entry e = new Entry();
        e.pos = pos;
        e.owner = owner;
        e.ownerName = ownerName;
        e.shopName = shopName;
        shops.add(e);
        setDirty();
    }

    public void remove(GlobalPos pos) {
        // setDirty runs only when an entry was actually removed.
        if (shops.removeIf(e -> e.pos.equals(pos))) {
            setDirty();
        }
    }

    public static ShopRegistry load(CompoundTag tag, HolderLookup.Provider provider) {
        ShopRegistry r = new ShopRegistry();
        // 10 selects compound entries.
        ListTag list = tag.getList("Shops", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            Entry e = new Entry();
            ResourceKey<Level> dim = ResourceKey.create(
                    Registries.DIMENSION, ResourceLocation.parse(t.getString("Dim")));
            // A missing or unreadable Pos falls back to BlockPos.ZERO in the stored dimension.
            e.pos = GlobalPos.of(dim, NbtUtils.readBlockPos(t, "Pos").orElse(BlockPos.ZERO));
            // A missing or malformed Owner leaves owner null; save likewise omits Owner when it is
            // null, so the round trip is stable.
            try { e.owner = UUID.fromString(t.getString("Owner")); }
            catch (IllegalArgumentException ignored) {}
            e.ownerName = t.getString("OwnerName");
            e.shopName = t.getString("ShopName");
            r.shops.add(e);
        }
        return r;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (Entry e : shops) {
            CompoundTag t = new CompoundTag();
            t.putString("Dim", e.pos.dimension().location().toString());
            t.put("Pos", NbtUtils.writeBlockPos(e.pos.pos()));
            if (e.owner != null) t.putString("Owner", e.owner.toString());
            t.putString("OwnerName", e.ownerName);
            t.putString("ShopName", e.shopName);
            list.add(t);
        }
        tag.put("Shops", list);
        return tag;
    }
}
