package com.daltario.tensura_minesura.feature.classsystem;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Registry of class-exclusive skills. A skill listed here can only be learned once the player has
 * picked the mapped {@link ClassDefinition}. Skills NOT listed here are open to every class.
 */
public final class ClassExclusiveSkills {

	private ClassExclusiveSkills() {}

	/**
	 * Keyed by full skill ID. It is filled only in the static initializer and never changed
	 * afterwards.
	 */
	private static final Map<ResourceLocation, ClassDefinition> LOCKED = new HashMap<>();

	static {
		lock("tensura", "ogre_sword_guillotine", ClassDefinition.BERSERKER);
	}

	private static void lock(String namespace, String path, ClassDefinition owner) {
		LOCKED.put(ResourceLocation.fromNamespaceAndPath(namespace, path), owner);
	}

	/** Returns the class a player must already have chosen to acquire this skill, or null if any class can. */
	public static ClassDefinition requiredClassFor(ResourceLocation skillId) {
		// Returns null for any skill not locked here.
		return LOCKED.get(skillId);
	}
}
