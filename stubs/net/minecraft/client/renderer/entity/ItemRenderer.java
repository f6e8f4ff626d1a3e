// Stand-in for Minecraft's ItemRenderer: only what Tensura Minesura calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Draws item stacks; nothing is drawn headless. */
public class ItemRenderer {
    private static final BakedModel NO_MODEL = new BakedModel() {
    };

    public void renderStatic(ItemStack stack, ItemDisplayContext context, int packedLight, int packedOverlay,
                             PoseStack pose, MultiBufferSource buffers, Level level, int seed) {
    }

    public BakedModel getModel(ItemStack stack, Level level, LivingEntity entity, int seed) {
        // Returns one fixed, empty model for every stack, unlike Minecraft, which looks up the
        // baked model of the stack's item.
        return NO_MODEL;
    }

    public void render(ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack pose,
                       MultiBufferSource buffers, int packedLight, int packedOverlay, BakedModel model) {
    }
}
