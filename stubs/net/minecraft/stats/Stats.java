// Stand-in for Minecraft's Stats: only what Tensura Minesura calls.
package net.minecraft.stats;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class Stats {
    public static final StatType<ResourceLocation> CUSTOM = new StatType<>("custom");
    public static final StatType<Item> ITEM_USED = new StatType<>("used");
    public static final StatType<Item> ITEM_CRAFTED = new StatType<>("crafted");

    /**
     * Unlike Minecraft, these ids are not registered as custom stats and have no formatter.
     */
    public static final ResourceLocation WALK_ONE_CM = ResourceLocation.withDefaultNamespace("walk_one_cm");
    public static final ResourceLocation SPRINT_ONE_CM = ResourceLocation.withDefaultNamespace("sprint_one_cm");
    public static final ResourceLocation DAMAGE_TAKEN = ResourceLocation.withDefaultNamespace("damage_taken");
}
