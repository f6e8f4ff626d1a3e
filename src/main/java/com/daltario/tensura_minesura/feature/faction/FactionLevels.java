package com.daltario.tensura_minesura.feature.faction;

/**
 * Leveling tables for kingdoms ({@link Faction.Type#KINGDOM}) and organizations.
 *
 * <p>Each level sets how many ranks a faction may hold and what it costs to reach
 * from the faction bank; level 1 is free. Faction level also sets the vault's
 * maximum stack size and how many vault tabs are unlocked.
 */
public final class FactionLevels {
    private FactionLevels() {}

    /**
     * upgradeCost is the coin cost of reaching this row's level, not of leaving it.
     */
    public record LevelInfo(int maxRanks, long upgradeCost) {}

    /** Hard member cap for every faction. */
    public static final int MAX_MEMBERS = 100;

    /** Highest organization level. */
    public static final int ORG_MAX_LEVEL = 10;

    /** Organization ladder, from level 1: rank allowance and the coins to reach it. */
    private static final LevelInfo[] ORG_LEVELS = {
        new LevelInfo(4,       0),
        new LevelInfo(5,     500),
        new LevelInfo(6,    1_000),
        new LevelInfo(7,    2_000),
        new LevelInfo(8,    4_000),
        new LevelInfo(9,    8_000),
        new LevelInfo(10, 15_000),
        new LevelInfo(11, 30_000),
        new LevelInfo(12, 60_000),
        new LevelInfo(13, 120_000)
    };

    /**
     * Kingdom levels carry on from 11, above the organization maximum of 10.
     */
    public static final int KINGDOM_MAX_LEVEL = 15;

    /** Kingdom ladder, levels 11 to 15: rank allowance and the coins to reach it. */
    private static final LevelInfo[] KINGDOM_LEVELS = {
        new LevelInfo(14,          0),
        new LevelInfo(15,    250_000),
        new LevelInfo(16,    500_000),
        new LevelInfo(17, 1_000_000),
        new LevelInfo(18, 2_000_000)
    };

    /** The table for a faction type, for rendering the level preview. */
    public static LevelInfo[] table(Faction.Type type) {
        return type == Faction.Type.KINGDOM ? KINGDOM_LEVELS : ORG_LEVELS;
    }

    /** Level at which {@link #table} index 0 sits, so a row can be labelled. */
    public static int tableStartLevel(Faction.Type type) {
        return type == Faction.Type.KINGDOM ? 11 : 1;
    }

    /** The level row for {@code level} in {@code type}'s table, clamped into range. */
    public static LevelInfo of(Faction.Type type, int level) {
        if (type == Faction.Type.KINGDOM) {
            // Levels below 11 map to row 0. Level 13 gives index 2, which allows 16 ranks.
            int idx = Math.max(11, Math.min(level, KINGDOM_MAX_LEVEL)) - 11;
            return KINGDOM_LEVELS[idx];
        }
        // Level 0 or below maps to row 0, and level 12 maps to row 9.
        int idx = Math.max(1, Math.min(level, ORG_MAX_LEVEL)) - 1;
        return ORG_LEVELS[idx];
    }

    /** Coins to upgrade from {@code level} to {@code level + 1}, or -1 at the cap. */
    public static long upgradeCost(Faction.Type type, int level) {
        // The cost is read from the next level's row. An organization at level 3 pays 2,000 to
        // reach 4, and one at level 10 gets -1.
        if (level >= maxLevel(type)) return -1;
        return of(type, level + 1).upgradeCost();
    }

    public static int maxLevel(Faction.Type type) {
        return type == Faction.Type.KINGDOM ? KINGDOM_MAX_LEVEL : ORG_MAX_LEVEL;
    }

    /**
     * Vault maximum stack size by faction level, indexed {@code [level - 1]}; levels
     * outside the table clamp to its first or last entry.
     */
    private static final int[] VAULT_STACK_BY_LEVEL = {
        64, 128, 192, 256, 384, 512, 640, 768, 896, 999
    };

    public static int vaultMaxStack(int level) {
        // Level 12 clamps to 10 and gives 999; level 0 clamps to 1 and gives 64.
        int idx = Math.max(1, Math.min(level, VAULT_STACK_BY_LEVEL.length)) - 1;
        return VAULT_STACK_BY_LEVEL[idx];
    }

    /** How many of the five vault tabs a faction level unlocks. */
    public static int vaultTabsUnlocked(int level) {
        // Organizations stop at level 10, so they unlock at most three tabs. Kingdoms (11 to 15)
        // get four, or five from level 14.
        if (level >= 14) return 5;
        if (level >= 11) return 4;
        if (level >= 7)  return 3;
        if (level >= 4)  return 2;
        return 1;
    }
}
