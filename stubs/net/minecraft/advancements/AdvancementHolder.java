// Stand-in for Minecraft's AdvancementHolder: only what Tensura Minesura calls (through AdvancementEvent).
package net.minecraft.advancements;

import net.minecraft.resources.ResourceLocation;

/** An advancement known by its id. */
public record AdvancementHolder(ResourceLocation id) {
}
