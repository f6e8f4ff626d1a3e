// Stand-in for Minecraft's HumanoidModel: only what Tensura Minesura calls.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

/** Head, body, two arms, two legs; a walking/looking pose computed in setupAnim. */
public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart head;
    public final ModelPart hat;
    public final ModelPart body;
    public final ModelPart rightArm;
    public final ModelPart leftArm;
    public final ModelPart rightLeg;
    public final ModelPart leftLeg;
    public boolean crouching;
    public float swimAmount;

    public HumanoidModel(ModelPart root) {
        this.head = root.getChild("head");
        this.hat = root.getChild("hat");
        this.body = root.getChild("body");
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
        this.rightLeg = root.getChild("right_leg");
        this.leftLeg = root.getChild("left_leg");
    }

    protected List<ModelPart> parts() {
        return List.of(head, hat, body, rightArm, leftArm, rightLeg, leftLeg);
    }

    public void setAllVisible(boolean visible) {
        for (ModelPart part : parts()) part.visible = visible;
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
                          float headPitch) {
        float degToRad = (float) (Math.PI / 180.0);
        head.yRot = netHeadYaw * degToRad;
        head.xRot = headPitch * degToRad;
        // Only walking, head look, riding and crouching are posed. Minecraft's model also applies
        // held-item arm poses, the attack swing and the swim blend, and swimAmount is never read
        // here.
        float swing = limbSwing * 0.6662F;
        rightArm.xRot = (float) Math.cos(swing + Math.PI) * limbSwingAmount;
        leftArm.xRot = (float) Math.cos(swing) * limbSwingAmount;
        rightArm.zRot = 0.0F;
        leftArm.zRot = 0.0F;
        rightLeg.xRot = (float) Math.cos(swing) * 1.4F * limbSwingAmount;
        leftLeg.xRot = (float) Math.cos(swing + Math.PI) * 1.4F * limbSwingAmount;
        if (riding) {
            rightArm.xRot -= (float) (Math.PI / 5);
            leftArm.xRot -= (float) (Math.PI / 5);
            rightLeg.xRot = -1.4137167F;
            leftLeg.xRot = -1.4137167F;
        }
        // Crouching moves only the head and body here; Minecraft's model also lowers the arms and
        // shifts the legs back and down.
        if (crouching) {
            body.xRot = 0.5F;
            rightArm.xRot += 0.4F;
            leftArm.xRot += 0.4F;
            head.y = 4.2F;
            body.y = 3.2F;
        } else {
            body.xRot = 0.0F;
            head.y = 0.0F;
            body.y = 0.0F;
        }
        hat.copyFrom(head);
    }

    @Override
    public void renderToBuffer(PoseStack pose, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        for (ModelPart part : parts()) part.render(pose, buffer, packedLight, packedOverlay, color);
    }

    @Override
    public void copyPropertiesTo(EntityModel<T> other) {
        super.copyPropertiesTo(other);
        if (other instanceof HumanoidModel<T> humanoid) {
            humanoid.crouching = this.crouching;
            humanoid.swimAmount = this.swimAmount;
            humanoid.head.copyFrom(head);
            humanoid.hat.copyFrom(hat);
            humanoid.body.copyFrom(body);
            humanoid.rightArm.copyFrom(rightArm);
            humanoid.leftArm.copyFrom(leftArm);
            humanoid.rightLeg.copyFrom(rightLeg);
            humanoid.leftLeg.copyFrom(leftLeg);
        }
    }
}
