/*
 * Fixed set of selectable classes, each with a display name, a one-line tagline and a color.
 */
package com.daltario.tensura_minesura.feature.classsystem;

/**
 * ClassState saves the constant name, not the display name, so renaming a constant makes stored
 * values unknown and ClassState.get returns null for them.
 */
public enum ClassDefinition {
	BERSERKER("Berserker", "Raw physical damage, aggressive Battlewill.", 0xFFCC3322),
	DRENGR("Drengr", "Balanced warrior -- damage and defense, no extremes.", 0xFFAA8855),
	SKJALDBERA("Skjaldbera", "Pure tank -- shield, aggro, damage mitigation.", 0xFF6B7B8C),
	SEIDR("Seiðr", "Offensive magic, aspectual and spiritual.", 0xFF6633CC),
	VOLVA("Völva", "Positive support -- healing and buffs.", 0xFF44CCAA),
	VEIDIMADR("Veiðimaðr", "Ranged hunter -- bows and mobility.", 0xFF669933),
	JARL("Jarl", "Negative support -- Haki/Domination, control, debuffs.", 0xFF883355),
	RUNAMEISTARI("Rúnameistari", "Enchantment and engraving specialist.", 0xFF3399CC),
	SMIDR("Smíðr", "Crafting specialist.", 0xFFCC8833),
	SKUGGI("Skuggi", "Assassin -- stealth, crit, presence concealment.", 0xFF555566);

	public final String displayName;
	public final String tagline;
	/**
	 * Packed ARGB with alpha FF, so every entry is fully opaque.
	 */
	public final int color;

	ClassDefinition(String displayName, String tagline, int color) {
		this.displayName = displayName;
		this.tagline     = tagline;
		this.color       = color;
	}
}
