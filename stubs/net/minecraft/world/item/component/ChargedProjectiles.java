// Stand-in for Minecraft's ChargedProjectiles: the ammunition a crossbow is loaded with (for the console's crossbow).
package net.minecraft.world.item.component;

import java.util.List;
import net.minecraft.world.item.ItemStack;

public record ChargedProjectiles(List<ItemStack> items) {
}
