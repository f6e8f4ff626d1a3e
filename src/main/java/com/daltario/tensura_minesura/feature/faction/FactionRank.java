/*
 * Holds one named rank of a faction with its permission bits, and converts it to and from an NBT
 * compound so that ranks can be stored with their faction.
 */
package com.daltario.tensura_minesura.feature.faction;

import net.minecraft.nbt.CompoundTag;

/** A single rank within a faction, with a permission bitmask. Rank index 0 is the top (leader). */
public class FactionRank {

    // Permission bits.
    public static final int INVITE = 1;
    public static final int KICK = 1 << 1;
    public static final int PROMOTE_DEMOTE = 1 << 2;
    public static final int MANAGE_RANKS = 1 << 3;
    public static final int MANAGE_MOTD = 1 << 4;
    public static final int MANAGE_SHOPS = 1 << 6;
    public static final int BANK_WITHDRAW = 1 << 7;
    public static final int MANAGE_UPGRADES = 1 << 8;
    public static final int MANAGE_VISIBILITY = 1 << 9;
    public static final int MANAGE_CAPITAL = 1 << 10;
    public static final int VAULT_ACCESS = 1 << 11;
    // Every permission bit above; bit 5 is unassigned.
    public static final int ALL = 0xFDF;
    public static final int DEFAULT_MEMBER_PERMS = 0;

    public String name;
    public int permissions;

    public FactionRank() {}

    public FactionRank(String name, int permissions) {
        this.name = name;
        this.permissions = permissions;
    }

    /**
     * True when any bit of the argument is set. A combined mask such as KICK | INVITE therefore
     * passes if the rank has either one.
     */
    public boolean has(int bit) {
        return (permissions & bit) != 0;
    }

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        // load reads back these same two keys, so renaming either key here breaks reading saved
        // ranks.
        t.putString("Name", name);
        t.putInt("Perms", permissions);
        return t;
    }

    public static FactionRank load(CompoundTag t) {
        return new FactionRank(t.getString("Name"), t.getInt("Perms"));
    }
}
