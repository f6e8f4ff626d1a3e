// Stand-in for Minecraft's MaceItem: only what Tensura Minesura calls.
package net.minecraft.world.item;

public class MaceItem extends Item {
    public MaceItem(Properties properties) {
        super(properties);
    }
}
