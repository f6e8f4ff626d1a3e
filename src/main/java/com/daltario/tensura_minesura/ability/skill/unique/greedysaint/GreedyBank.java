/*
 * Keeps an emerald count, a boost flag and a revive-ready tick inside one compound tag in the
 * player's persistent data. Each setter reads that compound, changes one key and puts it back;
 * getters on missing keys yield 0, false or 0L.
 */
package com.daltario.tensura_minesura.ability.skill.unique.greedysaint;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.player.Player;

/**
 * Accessor for the Greedy Saint emerald bank and boost-toggle state, stored in
 * the player's persistent NBT under the root key {@link #ROOT}.
 */
public final class GreedyBank {
    private static final String ROOT = "GreedySaintBlessing";

    private GreedyBank() {}

    private static CompoundTag read(Player player) {
        CompoundTag persistentData = player.getPersistentData();
        // If the key is absent or not a compound, a fresh unattached tag is returned, so reads
        // alone never add data to the player.
        return persistentData.contains(ROOT, Tag.TAG_COMPOUND) ? persistentData.getCompound(ROOT) : new CompoundTag();
    }

    private static void write(Player player, CompoundTag data) {
        player.getPersistentData().put(ROOT, data);
    }

    public static int getBank(Player player) {
        return read(player).getInt("bank");
    }

    public static void setBank(Player player, int amount) {
        CompoundTag tag = read(player);
        // The bank is clamped at zero: a bank of 3 given addBank(-5) stores 0, not -2.
        tag.putInt("bank", Math.max(0, amount));
        write(player, tag);
    }

    public static void addBank(Player player, int amount) {
        setBank(player, getBank(player) + amount);
    }

    public static boolean isBoostActive(Player player) {
        return read(player).getBoolean("boostActive");
    }

    public static void setBoostActive(Player player, boolean active) {
        CompoundTag tag = read(player);
        tag.putBoolean("boostActive", active);
        write(player, tag);
    }

    public static long getReviveReadyAt(Player player) {
        return read(player).getLong("reviveReadyAt");
    }

    public static void setReviveReadyAt(Player player, long tick) {
        CompoundTag tag = read(player);
        tag.putLong("reviveReadyAt", tick);
        write(player, tag);
    }
}
