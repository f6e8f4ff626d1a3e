package com.daltario.tensura_minesura.feature.classsystem;

import net.minecraft.world.entity.player.Player;

/**
 * Per-player class point pool, stored in PersistentData.
 * Points are awarded by class-specific events.
 */
public final class ClassPoints {

	private static final String PD_KEY = "PlayerClassPoints";

	private ClassPoints() {}

	public static int get(Player player) {
		return player.getPersistentData().getInt(PD_KEY);
	}

	public static void add(Player player, int amount) {
		if (amount == 0) return;
		// Negative amounts deduct, but the total is clamped at zero.
		player.getPersistentData().putInt(PD_KEY, Math.max(0, get(player) + amount));
	}

	/** Attempts to spend points. Returns false if insufficient. */
	public static boolean spend(Player player, int amount) {
		int current = get(player);
		// Zero or negative amounts are rejected, so spend can never raise the balance.
		if (amount <= 0 || current < amount) return false;
		player.getPersistentData().putInt(PD_KEY, current - amount);
		return true;
	}
}
