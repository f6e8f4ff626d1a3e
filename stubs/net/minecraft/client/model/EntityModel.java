// Stand-in for Minecraft's EntityModel: only what Tensura Minesura calls.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.entity.Entity;

/** A model of an entity: animation state shared with copies, a pose set up per frame. */
public abstract class EntityModel<T extends Entity> {
    public float attackTime;
    public boolean riding;
    public boolean young = true;

    /** Poses the parts for this frame. */
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
                          float headPitch) {
    }

    public void renderToBuffer(PoseStack pose, VertexConsumer buffer, int packedLight, int packedOverlay) {
        renderToBuffer(pose, buffer, packedLight, packedOverlay, -1);
    }

    public abstract void renderToBuffer(PoseStack pose, VertexConsumer buffer, int packedLight, int packedOverlay,
                                        int color);

    public void copyPropertiesTo(EntityModel<T> other) {
        other.attackTime = this.attackTime;
        other.riding = this.riding;
        other.young = this.young;
    }
}
