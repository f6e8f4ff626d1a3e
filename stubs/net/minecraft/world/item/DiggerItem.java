// Stand-in for Minecraft's DiggerItem: only what Tensura Minesura calls.
package net.minecraft.world.item;

/** A mining tool (pickaxe, axe, shovel, hoe). */
public class DiggerItem extends TieredItem {
    public DiggerItem(Tier tier, Properties properties) {
        super(tier, properties);
    }
}
