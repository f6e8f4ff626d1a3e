/*
 * Keeps the server's whole faction state in one saved-data object: the factions themselves, each
 * player's memberships, pending invites and join requests. Callers fetch the instance with get,
 * then call the mutators, and each change marks the data dirty so the world save writes it through
 * save. Memberships are an index kept by hand alongside each faction's member map, so every method
 * that adds or removes a member updates both. On load that index is rebuilt from the member maps
 * instead of being read back.
 */
package com.daltario.tensura_minesura.feature.faction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Global saveddata holding every faction and each player's memberships / pending invites.
 */
public class FactionRegistry extends SavedData {

    public static final int MAX_ORGANIZATIONS = 2;
    public static final int MAX_KINGDOMS = 1;
    public static final long CREATE_COST = 1000L;

    /**
     * Factions keyed by lower-cased name; create and rename put entries under name.toLowerCase(),
     * and other methods look them up with f.key().
     */
    public final Map<String, Faction> factions = new HashMap<>();
    /**
     * Reverse index from player to the keys of every faction they belong to; it must stay in step
     * with each faction's members map.
     */
    public final Map<UUID, Set<String>> memberships = new HashMap<>();
    /**
     * At most one pending invite per player; a new invite replaces the old one.
     */
    public final Map<UUID, String> invites = new HashMap<>();
    /**
     * Pending join requests per faction key, filled only for factions whose join policy is
     * REQUEST.
     */
    public final Map<String, Set<UUID>> joinRequests = new HashMap<>();

    public static FactionRegistry get(MinecraftServer server) {
        // Loads the data stored under this name in the overworld, or creates an empty registry
        // when none exists, so every dimension shares one instance.
        return server.overworld().getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(FactionRegistry::new, FactionRegistry::load, DataFixTypes.LEVEL),
                        "minesura_factions");
    }

    public List<Faction> factionsOf(UUID player) {
        // Keys whose faction is gone from the factions map are skipped rather than returned as
        // null.
        Set<String> keys = memberships.get(player);
        if (keys != null && !keys.isEmpty()) {
            List<Faction> list = new ArrayList<>();
            for (String k : keys) {
                Faction f = factions.get(k);
                if (f != null) {
                    list.add(f);
                }
            }
            return list;
        }
        // Returns an empty immutable list for players with no memberships, so callers must not add
        // to the result.
        return List.of();
    }

    public Faction kingdomOf(UUID player) {
        for (Faction f : factionsOf(player)) {
            if (f.type == Faction.Type.KINGDOM) {
                // The first kingdom found is returned; canJoin is what stops a player from holding
                // a second one.
                return f;
            }
        }
        return null;
    }

    public int organizationCountOf(UUID player) {
        int n = 0;
        for (Faction f : factionsOf(player)) {
            if (f.type == Faction.Type.ORGANIZATION) {
                n++;
            }
        }
        return n;
    }

    public boolean isLeaderOfAny(UUID player) {
        for (Faction f : factionsOf(player)) {
            if (f.isLeader(player)) {
                return true;
            }
        }
        return false;
    }

    public boolean canJoin(UUID player, Faction target) {
        // Joining a faction the player already belongs to is refused before any cap is checked.
        if (memberships.getOrDefault(player, Set.of()).contains(target.key())) {
            return false;
        }
        // A kingdom is open only to players with no kingdom; an organization only to players in
        // fewer than MAX_ORGANIZATIONS, so a player already in 2 is refused.
        return target.type == Faction.Type.KINGDOM ? kingdomOf(player) == null : organizationCountOf(player) < MAX_ORGANIZATIONS;
    }

    /** Non-private factions whose name contains the query, largest first. */
    public List<Faction> searchPublic(String query) {
        // A null query matches everything, like an empty one; matching is case-insensitive.
        String q = query == null ? "" : query.toLowerCase();
        List<Faction> result = new ArrayList<>();
        for (Faction f : factions.values()) {
            if (f.visibility == Faction.Visibility.PRIVATE || !q.isEmpty() && !f.name.toLowerCase().contains(q)) {
                continue;
            }
            result.add(f);
        }
        // Sorts by member count, largest first, e.g. factions with 5, 2 and 8 members come out 8,
        // 5, 2.
        result.sort((a, b) -> b.memberCount() - a.memberCount());
        return result;
    }

    public boolean create(String name, String tag, UUID leader, String leaderName) {
        String key = name.toLowerCase();
        // The lower-cased key makes names that differ only in case collide, so "Wolves" blocks
        // "wolves".
        if (factions.containsKey(key)) {
            return false;
        }
        if (organizationCountOf(leader) >= MAX_ORGANIZATIONS) {
            return false;
        }
        // A player may lead at most one faction, whatever its type.
        if (isLeaderOfAny(leader)) {
            return false;
        }
        Faction f = new Faction(name, tag, leader, leaderName);
        factions.put(key, f);
        // The leader is recorded in the membership index here; the Faction constructor takes the
        // leader, and this index only knows what the registry adds to it.
        memberships.computeIfAbsent(leader, k -> new HashSet<>()).add(key);
        setDirty();
        return true;
    }

    /** Renames a faction and moves every reference from the old key to the new one. */
    public boolean rename(Faction f, String newName) {
        newName = newName.trim();
        // Names are trimmed first, so "  ab  " has length 2 and is rejected; 3 to 24 characters
        // are allowed.
        if (newName.length() >= 3 && newName.length() <= 24) {
            String newKey = newName.toLowerCase();
            String oldKey = f.key();
            // Renaming to a different case of the same name passes this check, since the key is
            // unchanged.
            if (!newKey.equals(oldKey) && factions.containsKey(newKey)) {
                return false;
            }
            // The faction is removed under the old key before its name changes, because f.key() is
            // read again below and for the new entry.
            factions.remove(oldKey);
            f.name = newName;
            factions.put(newKey, f);
            f.members.keySet().forEach(id -> {
                Set<String> s = memberships.get(id);
                if (s != null && s.remove(oldKey)) {
                    s.add(newKey);
                }
            });
            // Pending invites still pointing at the old key are redirected so they stay
            // acceptable.
            invites.replaceAll((player, key) -> key.equals(oldKey) ? newKey : key);
            Set<UUID> reqs = joinRequests.remove(oldKey);
            if (reqs != null) {
                joinRequests.put(newKey, reqs);
            }
            setDirty();
            return true;
        }
        return false;
    }

    /**
     * Unknown keys are ignored; members lose the key from their index and any pending join
     * requests are dropped.
     */
    public void disband(String key) {
        Faction f = factions.remove(key);
        if (f == null) {
            return;
        }
        f.members.keySet().forEach(id -> {
            Set<String> s = memberships.get(id);
            if (s != null) {
                s.remove(key);
            }
        });
        joinRequests.remove(key);
        setDirty();
    }

    /** Returns the members removed for exceeding caps, or null if the faction's level is too low. */
    public List<UUID> promoteToKingdom(Faction f) {
        if (f.type == Faction.Type.KINGDOM) {
            return List.of();
        }
        // A null result tells the caller the level is below 10, while an empty list means the
        // faction was already a kingdom.
        if (f.level < 10) {
            return null;
        }
        f.type = Faction.Type.KINGDOM;
        // The kingdom starts at level 11, whatever organization level it reached from 10 upward.
        f.level = 11;
        List<UUID> removed = enforceCaps(f);
        setDirty();
        return removed;
    }

    public List<UUID> demoteToOrganization(Faction f) {
        if (f.type == Faction.Type.ORGANIZATION) {
            return List.of();
        }
        f.type = Faction.Type.ORGANIZATION;
        // A kingdom above level 10 drops to 10, e.g. level 13 becomes 10 and level 11 becomes 10.
        f.level = Math.min(f.level, 10);
        List<UUID> removed = enforceCaps(f);
        setDirty();
        return removed;
    }

    // Removes non-leader members who would exceed the kingdom/organization limits after a type change.
    private List<UUID> enforceCaps(Faction f) {
        List<UUID> removed = new ArrayList<>();
        // Iterates over a copy because members are removed from the map inside the loop.
        for (UUID member : new ArrayList<>(f.members.keySet())) {
            if (f.isLeader(member)) {
                continue;
            }
            // For a kingdom, any other kingdom the member holds breaks the one-kingdom cap; for an
            // organization, this faction now counts too, so a member with 3 organizations is
            // removed.
            boolean overCap = f.type == Faction.Type.KINGDOM
                    ? factionsOf(member).stream().anyMatch(o -> o != f && o.type == Faction.Type.KINGDOM)
                    : organizationCountOf(member) > MAX_ORGANIZATIONS;
            if (overCap) {
                f.members.remove(member);
                f.memberRank.remove(member);
                Set<String> s = memberships.get(member);
                if (s != null) {
                    s.remove(f.key());
                }
                removed.add(member);
            }
        }
        return removed;
    }

    public void invite(UUID player, String factionKey) {
        invites.put(player, factionKey);
        setDirty();
    }

    public Faction acceptInvite(UUID player, String playerName) {
        // The invite is consumed even when the join then fails, so a refused invite cannot be
        // retried.
        String key = invites.remove(player);
        if (key == null) {
            return null;
        }
        Faction f = factions.get(key);
        // The cap check runs again at accept time, since the player may have joined other factions
        // after being invited.
        if (f != null && canJoin(player, f)) {
            joinMember(f, key, player, playerName);
            return f;
        }
        return null;
    }

    public boolean requestJoin(Faction f, UUID player) {
        if (f.joinPolicy == Faction.JoinPolicy.REQUEST && canJoin(player, f)) {
            // Requests are a set, so repeating a request does not add a duplicate.
            joinRequests.computeIfAbsent(f.key(), k -> new HashSet<>()).add(player);
            setDirty();
            return true;
        }
        return false;
    }

    public Faction approveRequest(Faction f, UUID player, String playerName) {
        Set<UUID> reqs = joinRequests.get(f.key());
        if (reqs != null && reqs.contains(player) && canJoin(player, f)) {
            // The request is removed only when the player actually joins; a request refused by the
            // cap check stays pending.
            reqs.remove(player);
            joinMember(f, f.key(), player, playerName);
            return f;
        }
        return null;
    }

    public boolean joinOpen(Faction f, UUID player, String playerName) {
        if (f.joinPolicy == Faction.JoinPolicy.OPEN && canJoin(player, f)) {
            joinMember(f, f.key(), player, playerName);
            return true;
        }
        return false;
    }

    // New members get the lowest rank.
    private void joinMember(Faction f, String key, UUID player, String playerName) {
        f.members.put(player, playerName);
        // The rank index points at the last entry of the rank list, so the list must hold at least
        // one rank, which removeRank keeps true.
        f.memberRank.put(player, f.ranks.size() - 1);
        memberships.computeIfAbsent(player, k -> new HashSet<>()).add(key);
        setDirty();
    }

    /** The faction is disbanded when its leader leaves or it becomes empty. */
    public Faction leave(UUID player, String key) {
        Set<String> keys = memberships.get(player);
        // Only a player whose index lists the key can leave; otherwise null is returned and
        // nothing changes.
        if (keys != null && keys.remove(key)) {
            Faction f = factions.get(key);
            if (f != null) {
                f.members.remove(player);
                f.memberRank.remove(player);
                // When the leader leaves, disband removes the key from every remaining member's
                // index as well.
                if (player.equals(f.leader) || f.members.isEmpty()) {
                    disband(key);
                }
            }
            setDirty();
            // The faction is returned even when it was just disbanded, so the caller can still
            // report its name.
            return f;
        }
        return null;
    }

    public boolean kick(Faction f, UUID actor, UUID target) {
        // Neither the leader nor the actor themself can be kicked.
        if (!f.isLeader(target) && !target.equals(actor)) {
            if (!f.has(actor, FactionRank.KICK)) {
                return false;
            }
            if (!f.members.containsKey(target)) {
                return false;
            }
            int actorRank = f.rankIndexOf(actor);
            // A lower index is a higher rank, so the actor may only kick members ranked strictly
            // below; e.g. actor at 1 may kick a target at 2 but not at 1. A negative actor index
            // skips this check.
            if (actorRank >= 0 && f.rankIndexOf(target) <= actorRank) {
                return false;
            }
            f.members.remove(target);
            f.memberRank.remove(target);
            Set<String> s = memberships.get(target);
            if (s != null) {
                s.remove(f.key());
            }
            setDirty();
            return true;
        }
        return false;
    }

    /** An actor may only assign ranks below their own. */
    public boolean setMemberRank(Faction f, UUID actor, UUID target, int newRankIndex) {
        if (!f.isLeader(target) && !target.equals(actor)) {
            if (!f.has(actor, FactionRank.PROMOTE_DEMOTE)) {
                return false;
            }
            if (newRankIndex >= 0 && newRankIndex < f.ranks.size()) {
                if (!f.members.containsKey(target)) {
                    return false;
                }
                int actorRank = f.rankIndexOf(actor);
                // Both the new rank and the target's current rank must lie below the actor's;
                // actor at 1 may move a target from 2 to 3, but not to 1.
                if (actorRank >= 0 && (newRankIndex <= actorRank || f.rankIndexOf(target) <= actorRank)) {
                    return false;
                }
                f.memberRank.put(target, newRankIndex);
                setDirty();
                return true;
            }
            return false;
        }
        return false;
    }

    public boolean addRank(Faction f, String name, int perms) {
        // The rank limit comes from the level table for the faction's current type and level.
        if (f.ranks.size() >= FactionLevels.of(f.type, f.level).maxRanks()) {
            return false;
        }
        f.ranks.add(new FactionRank(name, perms));
        setDirty();
        return true;
    }

    /** Removes a rank (keeping at least one) and shifts member rank indices to match. */
    public boolean removeRank(Faction f, int index) {
        // The last remaining rank can never be removed.
        if (index >= 0 && index < f.ranks.size() && f.ranks.size() > 1) {
            f.ranks.remove(index);
            for (Map.Entry<UUID, Integer> e : f.memberRank.entrySet()) {
                int r = e.getValue().intValue();
                if (r == index) {
                    // Members on the removed rank take the rank that slides into its place, or the
                    // new last rank when the last was removed; with 3 ranks, removing 2 moves them
                    // to 1.
                    e.setValue(Math.min(index, f.ranks.size() - 1));
                    continue;
                }
                if (r > index) {
                    // Indices above the removed one shift down by one to keep pointing at the same
                    // rank.
                    e.setValue(r - 1);
                }
            }
            setDirty();
            return true;
        }
        return false;
    }

    public void setRankPerms(Faction f, int index, int perms) {
        if (index >= 0 && index < f.ranks.size()) {
            // Out-of-range indices are ignored without telling the caller.
            f.ranks.get(index).permissions = perms;
            setDirty();
            return;
        }
    }

    public void deposit(Faction f, long amount) {
        // Zero and negative amounts are ignored, so deposit never lowers the bank.
        if (amount > 0L) {
            f.bank += amount;
            setDirty();
        }
    }

    public boolean withdraw(Faction f, long amount) {
        // Withdrawal is all or nothing; the bank is never taken below zero.
        if (amount > 0L && amount <= f.bank) {
            f.bank -= amount;
            setDirty();
            return true;
        }
        return false;
    }

    /** Pays the next level's cost from the bank; a negative cost means no further upgrade. */
    public boolean upgrade(Faction f) {
        long cost = FactionLevels.upgradeCost(f.type, f.level);
        // E.g. a cost of 500 with 400 in the bank fails and leaves level and bank unchanged.
        if (cost >= 0L && f.bank >= cost) {
            f.bank -= cost;
            f.level++;
            setDirty();
            return true;
        }
        return false;
    }

    public static FactionRegistry load(CompoundTag tag, HolderLookup.Provider provider) {
        FactionRegistry r = new FactionRegistry();
        // Type 10 is the NBT compound tag, so entries of any other type are not read.
        ListTag list = tag.getList("Factions", 10);
        for (int i = 0; i < list.size(); i++) {
            Faction f = Faction.load(list.getCompound(i), provider);
            r.factions.put(f.key(), f);
            // The membership index is rebuilt from each faction's member map, since save never
            // writes it.
            f.members.keySet().forEach(id -> r.memberships.computeIfAbsent(id, k -> new HashSet<>()).add(f.key()));
        }
        ListTag inv = tag.getList("Invites", 10);
        for (int i = 0; i < inv.size(); i++) {
            CompoundTag t = inv.getCompound(i);
            try {
                // Entries whose id is not a valid UUID are skipped instead of failing the whole
                // load.
                r.invites.put(UUID.fromString(t.getString("Id")), t.getString("Faction"));
            } catch (IllegalArgumentException e) {}
        }
        ListTag reqs = tag.getList("Requests", 10);
        for (int i = 0; i < reqs.size(); i++) {
            CompoundTag t = reqs.getCompound(i);
            String key = t.getString("Faction");
            try {
                // Invalid ids are skipped, but the faction's empty request set may still have been
                // created before the parse fails.
                r.joinRequests.computeIfAbsent(key, k -> new HashSet<>()).add(UUID.fromString(t.getString("Id")));
            } catch (IllegalArgumentException e) {}
        }
        return r;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        factions.values().forEach(f -> list.add(f.save(provider)));
        tag.put("Factions", list);
        ListTag inv = new ListTag();
        invites.forEach((id, key) -> {
            CompoundTag t = new CompoundTag();
            t.putString("Id", id.toString());
            t.putString("Faction", key);
            inv.add(t);
        });
        tag.put("Invites", inv);
        ListTag reqs = new ListTag();
        // Requests are flattened to one compound per player and faction, which load groups back by
        // faction key.
        joinRequests.forEach((key, ids) -> ids.forEach(id -> {
            CompoundTag t = new CompoundTag();
            t.putString("Faction", key);
            t.putString("Id", id.toString());
            reqs.add(t);
        }));
        tag.put("Requests", reqs);
        return tag;
    }
}
