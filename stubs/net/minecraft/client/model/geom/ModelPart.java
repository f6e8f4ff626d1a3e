// Stand-in for Minecraft's ModelPart: only what Tensura Minesura calls.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;
import java.util.NoSuchElementException;

import org.joml.Quaternionf;

/**
 * A posed part of a model: offset (in 1/16 block), rotation (radians), scale, visibility and
 * named children. Drawing its cubes does nothing headless; the pose is applied for real.
 */
public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public float xScale = 1.0F;
    public float yScale = 1.0F;
    public float zScale = 1.0F;
    public boolean visible = true;
    private final Map<String, ModelPart> children;

    /**
     * Takes no cube list, unlike Minecraft's constructor, so a part here has only children.
     */
    public ModelPart(Map<String, ModelPart> children) {
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    public void copyFrom(ModelPart other) {
        this.xScale = other.xScale;
        this.yScale = other.yScale;
        this.zScale = other.zScale;
        this.xRot = other.xRot;
        this.yRot = other.yRot;
        this.zRot = other.zRot;
        this.x = other.x;
        this.y = other.y;
        this.z = other.z;
    }

    /** Moves the pose to this part's pivot, rotation and scale. */
    public void translateAndRotate(PoseStack pose) {
        pose.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) {
            pose.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
        if (xScale != 1.0F || yScale != 1.0F || zScale != 1.0F) {
            pose.scale(xScale, yScale, zScale);
        }
    }

    public void render(PoseStack pose, VertexConsumer buffer, int packedLight, int packedOverlay) {
        render(pose, buffer, packedLight, packedOverlay, -1);
    }

    public void render(PoseStack pose, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        if (!visible) return;
        pose.pushPose();
        translateAndRotate(pose);
        for (ModelPart child : children.values()) {
            child.render(pose, buffer, packedLight, packedOverlay, color);
        }
        pose.popPose();
    }
}
