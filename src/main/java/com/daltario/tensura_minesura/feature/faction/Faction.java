/*
 * Holds one faction's settings, members, ranks and five vault tabs, and converts them to and from
 * an NBT compound. Permissions come from permsOf: the leader gets FactionRank.ALL, and everyone
 * else gets the bits of the rank whose index memberRank stores for them. A missing or out-of-range
 * index yields no permissions. save writes the plain fields, then ranks, members and vault tabs,
 * and load reads the same keys back, keeping defaults wherever a value fails to parse. Because
 * memberRank holds positions in ranks, reordering or removing ranks changes which rank every
 * stored index points to.
 */
package com.daltario.tensura_minesura.feature.faction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/** A faction (or kingdom), saved to and loaded from NBT. */
public class Faction {

    public enum Visibility { PUBLIC, PRIVATE }

    /** How a player joins: instantly, by asking, or only by invite. */
    public enum JoinPolicy { OPEN, REQUEST, INVITE_ONLY }

    /** Organization by default; Kingdom once promoted. */
    public enum Type { ORGANIZATION, KINGDOM }

    public String name = "";
    public String tag = "";
    public String description = "";
    /**
     * Load falls back to this same value when the Color key is absent.
     */
    public int color = 0xFFFFFF;
    /**
     * Stays null after the no-argument constructor until load sets it; isLeader checks for null
     * first, so a leaderless faction simply matches nobody.
     */
    public UUID leader;
    public Visibility visibility = Visibility.PUBLIC;
    public JoinPolicy joinPolicy = JoinPolicy.INVITE_ONLY;
    public Type type = Type.ORGANIZATION;
    public long bank = 0L;
    /**
     * Load clamps this to at least 1.
     */
    public int level = 1;
    /** Capital point (dimension + position), or null if unset. */
    public GlobalPos capital;

    /**
     * The array is fixed at five tabs, each built with this faction. Load matches saved tabs to
     * these by position.
     */
    public final VaultContainer[] vaultTabs = new VaultContainer[] {
            new VaultContainer(this), new VaultContainer(this), new VaultContainer(this),
            new VaultContainer(this), new VaultContainer(this)
    };

    public final List<FactionRank> ranks = new ArrayList<>();
    /** Insertion-ordered: member uuid -> name. */
    public final Map<UUID, String> members = new LinkedHashMap<>();
    /** Member uuid -> rank index (into {@link #ranks}). The leader has no entry. */
    public final Map<UUID, Integer> memberRank = new LinkedHashMap<>();

    /**
     * Used by load. It leaves ranks empty and leader null until load fills them.
     */
    public Faction() {}

    /**
     * The leader goes into members but not memberRank, so rankIndexOf returns -1 and permsOf
     * returns ALL for them. A single default "Member" rank makes index 0 valid from the start.
     */
    public Faction(String name, String tag, UUID leader, String leaderName) {
        this.name = name;
        this.tag = tag;
        this.leader = leader;
        members.put(leader, leaderName);
        ranks.add(new FactionRank("Member", FactionRank.DEFAULT_MEMBER_PERMS));
    }

    public String key() {
        return name.toLowerCase();
    }

    public boolean isLeader(UUID id) {
        return leader != null && leader.equals(id);
    }

    /** The leader always has every permission, regardless of rank perms. */
    public int permsOf(UUID id) {
        if (isLeader(id)) return FactionRank.ALL;
        Integer idx = memberRank.get(id);
        // With two ranks, a stored index of 2 or -1 returns 0 instead of throwing.
        if (idx == null || idx < 0 || idx >= ranks.size()) return 0;
        return ranks.get(idx).permissions;
    }

    public boolean has(UUID id, int perm) {
        // perm is a bit mask, and this is true if any of its bits is granted: has(id, A | B) holds
        // when only A is held.
        return (permsOf(id) & perm) != 0;
    }

    /** Rank index of a member ({@code -1} for the leader, which is above the top rank). */
    public int rankIndexOf(UUID id) {
        if (isLeader(id)) return -1;
        // Anyone without an entry, including a non-member, counts as the last rank. With 3 ranks
        // that is index 2. If ranks is empty this also returns -1.
        return memberRank.getOrDefault(id, ranks.size() - 1);
    }

    public int memberCount() {
        return members.size();
    }

    // ---- persistence ----

    public CompoundTag save(HolderLookup.Provider provider) {
        CompoundTag t = new CompoundTag();
        t.putString("Name", name);
        t.putString("Tag", tag);
        t.putString("Description", description);
        t.putInt("Color", color);
        if (leader != null) t.putString("Leader", leader.toString());
        t.putString("Visibility", visibility.name());
        t.putString("JoinPolicy", joinPolicy.name());
        t.putString("Type", type.name());
        t.putLong("Bank", bank);
        t.putInt("Level", level);
        // Both capital keys are written together, as the dimension id text and the packed BlockPos
        // long.
        if (capital != null) {
            t.putString("CapitalDim", capital.dimension().location().toString());
            t.putLong("CapitalPos", capital.pos().asLong());
        }

        ListTag rankList = new ListTag();
        ranks.forEach(r -> rankList.add(r.save()));
        t.put("Ranks", rankList);

        ListTag memberList = new ListTag();
        members.forEach((id, n) -> {
            CompoundTag m = new CompoundTag();
            m.putString("Id", id.toString());
            m.putString("Name", n);
            // The leader has no memberRank entry, so its member tag carries no Rank key.
            if (memberRank.containsKey(id)) m.putInt("Rank", memberRank.get(id));
            memberList.add(m);
        });
        t.put("Members", memberList);

        ListTag vaultList = new ListTag();
        for (VaultContainer v : vaultTabs) vaultList.add(v.save(provider));
        t.put("VaultTabs", vaultList);
        return t;
    }

    public static Faction load(CompoundTag t, HolderLookup.Provider provider) {
        Faction f = new Faction();
        f.name = t.getString("Name");
        f.tag = t.getString("Tag");
        f.description = t.getString("Description");
        // Checked with contains, so a missing key restores the default colour rather than the 0
        // that getInt would give.
        f.color = t.contains("Color") ? t.getInt("Color") : 0xFFFFFF;
        // Each parse sits in its own try, so one bad value keeps that field's default without
        // stopping the rest of the load.
        try { f.leader = UUID.fromString(t.getString("Leader")); } catch (IllegalArgumentException ignored) {}
        try { f.visibility = Visibility.valueOf(t.getString("Visibility")); } catch (IllegalArgumentException ignored) {}
        try { f.joinPolicy = JoinPolicy.valueOf(t.getString("JoinPolicy")); } catch (IllegalArgumentException ignored) {}
        try { f.type = Type.valueOf(t.getString("Type")); } catch (IllegalArgumentException ignored) {}
        f.bank = t.getLong("Bank");
        // A stored level of 0 or below comes back as 1.
        f.level = Math.max(1, t.getInt("Level"));
        if (t.contains("CapitalDim")) {
            try {
                // Any failure while parsing the dimension or position leaves capital null.
                ResourceKey<Level> dim = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(t.getString("CapitalDim")));
                f.capital = GlobalPos.of(dim, BlockPos.of(t.getLong("CapitalPos")));
            } catch (Exception ignored) {}
        }

        ListTag rankList = t.getList("Ranks", Tag.TAG_COMPOUND);
        for (int i = 0; i < rankList.size(); i++) f.ranks.add(FactionRank.load(rankList.getCompound(i)));
        // Guarantees at least one rank, so the ranks.size() - 1 fallback in rankIndexOf points at
        // a real rank.
        if (f.ranks.isEmpty()) f.ranks.add(new FactionRank("Member", FactionRank.DEFAULT_MEMBER_PERMS));

        ListTag memberList = t.getList("Members", Tag.TAG_COMPOUND);
        for (int i = 0; i < memberList.size(); i++) {
            CompoundTag m = memberList.getCompound(i);
            try {
                // A member whose Id is not a valid UUID is skipped entirely, along with its rank.
                UUID id = UUID.fromString(m.getString("Id"));
                f.members.put(id, m.getString("Name"));
                // The index is not range-checked here. permsOf treats out-of-range values as no
                // permissions.
                if (m.contains("Rank")) f.memberRank.put(id, m.getInt("Rank"));
            } catch (IllegalArgumentException ignored) {}
        }

        ListTag vaultList = t.getList("VaultTabs", Tag.TAG_COMPOUND);
        // Bounded by both lengths, so extra saved tabs are ignored and missing ones keep their
        // defaults.
        for (int i = 0; i < vaultList.size() && i < f.vaultTabs.length; i++) {
            f.vaultTabs[i].load(vaultList.getCompound(i), provider);
        }
        return f;
    }
}
