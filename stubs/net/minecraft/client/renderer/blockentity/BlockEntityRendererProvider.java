// Stand-in for Minecraft's BlockEntityRendererProvider: only what Tensura Minesura calls.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Makes the renderer of a block entity type. */
@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context context);

    /** What block entity renderers are built from. */
    public static class Context {
        private final ItemRenderer itemRenderer;

        public Context(ItemRenderer itemRenderer) {
            this.itemRenderer = itemRenderer;
        }

        public Context() {
            this(Minecraft.getInstance().getItemRenderer());
        }

        public ItemRenderer getItemRenderer() {
            return itemRenderer;
        }
    }
}
