// Stand-in for Minecraft's PlayerModel: only what Tensura Minesura calls.
package net.minecraft.client.model;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.world.entity.LivingEntity;

/** The humanoid model plus the skin's outer layer (sleeves, pants, jacket), wide or slim arms. */
public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final ModelPart leftSleeve;
    public final ModelPart rightSleeve;
    public final ModelPart leftPants;
    public final ModelPart rightPants;
    public final ModelPart jacket;
    private final boolean slim;

    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
        this.slim = slim;
        this.leftSleeve = root.getChild("left_sleeve");
        this.rightSleeve = root.getChild("right_sleeve");
        this.leftPants = root.getChild("left_pants");
        this.rightPants = root.getChild("right_pants");
        this.jacket = root.getChild("jacket");
    }

    /** The player's parts and pivots (slim arms sit half a pixel lower). */
    public static MeshDefinition createMesh(CubeDeformation deformation, boolean slim) {
        MeshDefinition mesh = new MeshDefinition();
        // No cubes are added, only pivots, and the deformation argument is ignored; Minecraft's
        // mesh gives each part its boxes, inflated by the deformation, and also adds ear and cloak
        // parts.
        float armY = slim ? 2.5F : 2.0F;
        mesh.addPart("head", 0.0F, 0.0F, 0.0F);
        mesh.addPart("hat", 0.0F, 0.0F, 0.0F);
        mesh.addPart("body", 0.0F, 0.0F, 0.0F);
        mesh.addPart("jacket", 0.0F, 0.0F, 0.0F);
        mesh.addPart("right_arm", -5.0F, armY, 0.0F);
        mesh.addPart("left_arm", 5.0F, armY, 0.0F);
        mesh.addPart("right_sleeve", -5.0F, armY, 0.0F);
        mesh.addPart("left_sleeve", 5.0F, armY, 0.0F);
        mesh.addPart("right_leg", -1.9F, 12.0F, 0.0F);
        mesh.addPart("left_leg", 1.9F, 12.0F, 0.0F);
        mesh.addPart("right_pants", -1.9F, 12.0F, 0.0F);
        mesh.addPart("left_pants", 1.9F, 12.0F, 0.0F);
        return mesh;
    }

    @Override
    protected List<ModelPart> parts() {
        return List.of(head, hat, body, jacket, rightArm, leftArm, rightSleeve, leftSleeve, rightLeg, leftLeg,
                rightPants, leftPants);
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
                          float headPitch) {
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        leftPants.copyFrom(leftLeg);
        rightPants.copyFrom(rightLeg);
        leftSleeve.copyFrom(leftArm);
        rightSleeve.copyFrom(rightArm);
        jacket.copyFrom(body);
    }
}
