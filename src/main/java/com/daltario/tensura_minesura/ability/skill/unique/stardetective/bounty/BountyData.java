/*
 * Keeps all bounty-board state as one SavedData record in the overworld's data storage: live
 * bounties, reputation with the last known name, pending reward items, and next-placement times.
 * Commands, the kill handler and the expiry tick all share the same instance through get. Every
 * method that changes state calls setDirty so the change is written on the next save. Save writes
 * four lists of compound tags, and load rebuilds the maps from those same keys.
 */
package com.daltario.tensura_minesura.ability.skill.unique.stardetective.bounty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

public class BountyData extends SavedData {

    /**
     * Storage key under which this data is saved and looked up.
     */
    private static final String NAME = "tensura_minesura_bounties";
    /**
     * Kept in insertion order, and several entries may share the same target.
     */
    private final List<BountyEntry>      bounties       = new ArrayList<>();
    /**
     * repNames and repValues use the same UUID keys, and both reputation setters write to both
     * maps together. The names serve name lookup and leaderboard display.
     */
    private final Map<UUID, String>      repNames       = new LinkedHashMap<>();
    private final Map<UUID, Integer>     repValues      = new LinkedHashMap<>();
    /**
     * A list created by addRewards can stay empty when every stack given was empty. Load drops
     * such entries.
     */
    private final Map<UUID, List<ItemStack>> pendingRewards = new LinkedHashMap<>();
    /**
     * Holds game-time values per player; a player with no entry reads as 0.
     */
    private final Map<UUID, Long>        nextPlacementTime = new LinkedHashMap<>();

    public static BountyData get(MinecraftServer server) {
        // The first call loads the data with load or creates an empty instance, and later calls
        // return the cached one. Because the overworld's storage is always used, there is one
        // instance for the whole server whatever dimension the caller is in.
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(BountyData::new, BountyData::load, DataFixTypes.LEVEL),
                NAME
        );
    }

    // ── Bounties ────────────────────────────────────────────────────────────

    public void addBounty(BountyEntry entry) {
        bounties.add(entry);
        setDirty();
    }

    /**
     * Scans linearly and removes only the first entry with this id. Returns null when none exists,
     * which the expiry handler uses to skip entries that are already gone.
     */
    public BountyEntry removeBounty(UUID bountyId) {
        Iterator<BountyEntry> it = bounties.iterator();
        while (it.hasNext()) {
            BountyEntry e = it.next();
            if (e.bountyId().equals(bountyId)) {
                it.remove();
                setDirty();
                return e;
            }
        }
        return null;
    }

    /** Removes and returns all bounties on the given target. */
    public List<BountyEntry> claimBountiesFor(UUID targetId) {
        return claimBountiesFor(targetId, null);
    }

    /**
     * Removes and returns all bounties on the given target, except any placed by
     * the given killer. Bounties the killer placed are left in place.
     */
    public List<BountyEntry> claimBountiesFor(UUID targetId, UUID disqualifyPlacerId) {
        // Takes a snapshot with toList before removing, so the list returned to the caller does
        // not change. For example, with bounties on T from A, B and K and killer K, the A and B
        // entries are claimed and K's stays.
        List<BountyEntry> claimed = bounties.stream()
                .filter(e -> e.targetId().equals(targetId)
                        && (disqualifyPlacerId == null || !e.placerId().equals(disqualifyPlacerId)))
                .toList();
        // Marks the data dirty only when something was actually removed.
        if (!claimed.isEmpty()) {
            bounties.removeAll(claimed);
            setDirty();
        }
        return claimed;
    }

    public List<BountyEntry> getAllBounties() {
        // This is a read-only view of the live list, not a copy, so it reflects later removals.
        // Callers that remove while iterating must copy it first.
        return Collections.unmodifiableList(bounties);
    }

    // ── Placement cooldowns ─────────────────────────────────────────────────

    public long getNextPlacementTime(UUID playerId) {
        return nextPlacementTime.getOrDefault(playerId, 0L);
    }

    public void setNextPlacementTime(UUID playerId, long gameTime) {
        nextPlacementTime.put(playerId, gameTime);
        setDirty();
    }

    // ── Pending rewards ─────────────────────────────────────────────────────
    // Items waiting to be collected by the player; only non-empty copies are kept.

    public void addRewards(UUID killerId, List<ItemStack> stacks) {
        // An empty input returns early, so no empty entry is created for the player.
        if (stacks.isEmpty()) return;
        List<ItemStack> list = pendingRewards.computeIfAbsent(killerId, k -> new ArrayList<>());
        for (ItemStack s : stacks) {
            // Stores copies, so later changes to the caller's stacks do not change the pending
            // rewards.
            if (!s.isEmpty()) list.add(s.copy());
        }
        setDirty();
    }

    public List<ItemStack> getRewards(UUID killerId) {
        List<ItemStack> list = pendingRewards.get(killerId);
        if (list == null) return new ArrayList<>();
        List<ItemStack> out = new ArrayList<>();
        // Returns copies, so editing the result does not touch the stored rewards. Callers write
        // changes back with setRewards.
        for (ItemStack s : list) out.add(s.copy());
        return out;
    }

    /** Replaces the player's ENTIRE pending reward list. Empty stacks are dropped. */
    public void setRewards(UUID killerId, List<ItemStack> stacks) {
        List<ItemStack> kept = new ArrayList<>();
        for (ItemStack s : stacks) {
            if (!s.isEmpty()) kept.add(s.copy());
        }
        // Removing the key when nothing is kept makes pendingRewardCount return 0 and keeps the
        // player out of the saved list.
        if (kept.isEmpty()) {
            pendingRewards.remove(killerId);
        } else {
            pendingRewards.put(killerId, kept);
        }
        setDirty();
    }

    public int pendingRewardCount(UUID killerId) {
        List<ItemStack> list = pendingRewards.get(killerId);
        // Counts stacks, not items, so two stacks of 64 count as 2.
        return list == null ? 0 : list.size();
    }

    // ── Reputation ──────────────────────────────────────────────────────────

    public void addReputation(UUID playerId, String playerName, int amount) {
        repNames.put(playerId, playerName);
        // A missing value starts at the given amount, otherwise the amount is added with int
        // arithmetic. The stored name is overwritten on each call.
        repValues.merge(playerId, amount, Integer::sum);
        setDirty();
    }

    public void setReputation(UUID playerId, String playerName, int amount) {
        repNames.put(playerId, playerName);
        repValues.put(playerId, amount);
        setDirty();
    }

    public Optional<UUID> findPlayerIdByName(String name) {
        // Matches case-insensitively and returns the first match in insertion order. If two UUIDs
        // carry names that differ only in case, the earlier one wins.
        return repNames.entrySet().stream()
                .filter(e -> e.getValue().equalsIgnoreCase(name))
                .map(Map.Entry::getKey)
                .findFirst();
    }

    public int getReputation(UUID playerId) {
        return repValues.getOrDefault(playerId, 0);
    }

    public record RepRow(String playerName, int rep) {}

    /**
     * Sorts by reputation, highest first, and the stable sort keeps insertion order for ties. A
     * negative limit makes Stream.limit throw IllegalArgumentException.
     */
    public List<RepRow> getTopReputation(int limit) {
        return repValues.entrySet().stream()
                .sorted(Map.Entry.<UUID, Integer>comparingByValue().reversed())
                .limit(limit)
                .map(e -> new RepRow(repNames.getOrDefault(e.getKey(), "Unknown"), e.getValue()))
                .collect(Collectors.toList());
    }

    // ── Serialization ───────────────────────────────────────────────────────

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag bountyList = new ListTag();
        for (BountyEntry e : bounties) {
            bountyList.add(e.save(registries));
        }
        tag.put("bounties", bountyList);

        ListTag repList = new ListTag();
        for (Map.Entry<UUID, Integer> entry : repValues.entrySet()) {
            CompoundTag r = new CompoundTag();
            r.putUUID("id",   entry.getKey());
            r.putString("name", repNames.getOrDefault(entry.getKey(), "Unknown"));
            r.putInt("rep",   entry.getValue());
            repList.add(r);
        }
        tag.put("reputation", repList);

        ListTag rewardList = new ListTag();
        for (Map.Entry<UUID, List<ItemStack>> entry : pendingRewards.entrySet()) {
            CompoundTag r = new CompoundTag();
            r.putUUID("id", entry.getKey());
            ListTag items = new ListTag();
            for (ItemStack s : entry.getValue()) {
                // Empty stacks are not written, so a player's record can save with an empty items
                // list.
                if (!s.isEmpty()) items.add(s.save(registries));
            }
            r.put("items", items);
            rewardList.add(r);
        }
        tag.put("pendingRewards", rewardList);

        ListTag cooldownList = new ListTag();
        for (Map.Entry<UUID, Long> entry : nextPlacementTime.entrySet()) {
            CompoundTag c = new CompoundTag();
            c.putUUID("id", entry.getKey());
            c.putLong("time", entry.getValue());
            cooldownList.add(c);
        }
        tag.put("placementCooldowns", cooldownList);

        return tag;
    }

    /**
     * getList returns an empty list when a key is missing or has another type, so a save without a
     * section loads with that section empty.
     */
    public static BountyData load(CompoundTag tag, HolderLookup.Provider registries) {
        BountyData data = new BountyData();
        ListTag bountyList = tag.getList("bounties", Tag.TAG_COMPOUND);
        for (int i = 0; i < bountyList.size(); i++) {
            data.bounties.add(BountyEntry.load(bountyList.getCompound(i), registries));
        }
        ListTag repList = tag.getList("reputation", Tag.TAG_COMPOUND);
        for (int i = 0; i < repList.size(); i++) {
            CompoundTag r = repList.getCompound(i);
            UUID id = r.getUUID("id");
            data.repNames.put(id, r.getString("name"));
            data.repValues.put(id, r.getInt("rep"));
        }
        ListTag rewardList = tag.getList("pendingRewards", Tag.TAG_COMPOUND);
        for (int i = 0; i < rewardList.size(); i++) {
            CompoundTag r = rewardList.getCompound(i);
            UUID id = r.getUUID("id");
            ListTag items = r.getList("items", Tag.TAG_COMPOUND);
            List<ItemStack> list = new ArrayList<>();
            for (int j = 0; j < items.size(); j++) {
                // parseOptional yields an empty stack for data it cannot read, and such stacks are
                // dropped here.
                ItemStack s = ItemStack.parseOptional(registries, items.getCompound(j));
                if (!s.isEmpty()) list.add(s);
            }
            // A player whose stored items all came back empty gets no entry at all.
            if (!list.isEmpty()) data.pendingRewards.put(id, list);
        }
        ListTag cooldownList = tag.getList("placementCooldowns", Tag.TAG_COMPOUND);
        for (int i = 0; i < cooldownList.size(); i++) {
            CompoundTag c = cooldownList.getCompound(i);
            data.nextPlacementTime.put(c.getUUID("id"), c.getLong("time"));
        }
        return data;
    }
}
