package com.daltario.tensura_minesura.feature.classsystem;

import net.minecraft.world.entity.player.Player;

public final class ClassState {

	private static final String PD_KEY = "PlayerClass";

	private ClassState() {}

	/** Persists the chosen class. */
	public static void set(Player player, ClassDefinition def) {
		// Stores the enum constant name, not displayName, so get can resolve it with valueOf.
		player.getPersistentData().putString(PD_KEY, def.name());
	}

	/** Clears the stored class. */
	public static void reset(Player player) {
		player.getPersistentData().remove(PD_KEY);
	}

	/** Returns the stored class, or null if none is set or the stored name is unknown. */
	public static ClassDefinition get(Player player) {
		String name = player.getPersistentData().getString(PD_KEY);
		// A missing key reads as an empty string, so it is treated as no class chosen.
		if (name.isEmpty()) return null;
		try {
			return ClassDefinition.valueOf(name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
