/*
 * Humanoid sky knight model that adds a head plume, a sword on the right arm and a shield on the
 * left arm. Over the humanoid animation it keeps the shield arm raised and at a fixed yaw, while
 * the sword arm keeps the base pose.
 */
package net.telrelin.client.render.mob;

import net.telrelin.TelreLin;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

public class SkyKnightModel extends HumanoidMobModel {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(TelreLin.id("sky_knight"), "main");

    public SkyKnightModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = biped(false);
        PartDefinition root = mesh.getRoot();
        root.getChild("head").addOrReplaceChild("plume",
                CubeListBuilder.create().texOffs(0, 32).addBox(-0.5f, -11f, -3f, 1f, 3f, 6f),
                PartPose.ZERO);
        // The sword is a 12-long blade pointing along negative z with a small crossguard, offset 9
        // units down the arm.
        root.getChild("right_arm").addOrReplaceChild("sword",
                CubeListBuilder.create()
                        .texOffs(16, 32).addBox(-0.5f, -1f, -13f, 1f, 1f, 12f)
                        .texOffs(44, 32).addBox(-2f, -1.5f, -2f, 4f, 2f, 1f),
                PartPose.offset(-1f, 9f, 0f));
        root.getChild("left_arm").addOrReplaceChild("shield",
                CubeListBuilder.create().texOffs(0, 44).addBox(3f, -4f, -5f, 1f, 10f, 10f),
                PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public void setupAnim(ChaosMobRenderState state) {
        super.setupAnim(state);
        // The base swing is damped to 30% and raised by 0.3 rad, e.g. a base swing of 0.5 becomes
        // -0.15.
        leftArm.xRot = leftArm.xRot * 0.3f - 0.3f;
        // A fixed -0.3 yaw replaces any yaw the base animation set.
        leftArm.yRot = -0.3f;
    }
}
