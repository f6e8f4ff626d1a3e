// Stand-in for Minecraft's BlockRenderDispatcher: only what Tensura Minesura calls.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.state.BlockState;

/** Draws block models; nothing is drawn headless. */
public class BlockRenderDispatcher {
    public void renderSingleBlock(BlockState state, PoseStack pose, MultiBufferSource buffers, int packedLight,
                                  int packedOverlay) {
    }
}
