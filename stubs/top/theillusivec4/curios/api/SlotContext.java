// Stand-in for Curios' SlotContext: only what Tensura Minesura calls.
package top.theillusivec4.curios.api;

import net.minecraft.world.entity.Entity;

/** Where a curio is worn: the slot type id, the wearer and the index within that slot type. */
public record SlotContext(String identifier, Entity entity, int index) {
}
