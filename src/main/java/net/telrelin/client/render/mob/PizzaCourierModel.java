package net.telrelin.client.render.mob;

import net.telrelin.TelreLin;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/** Biped in a cap, carrying a flat pizza box in both hands. */
public class PizzaCourierModel extends HumanoidMobModel {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(TelreLin.id("pizza_courier"), "main");

    public PizzaCourierModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = biped(false);
        PartDefinition root = mesh.getRoot();
        root.getChild("head").addOrReplaceChild("cap", CubeListBuilder.create().texOffs(0, 32)
                .addBox(-4.5f, -9f, -4.5f, 9f, 2f, 9f)
                .texOffs(0, 43).addBox(-4f, -7.5f, -8f, 8f, 1f, 4f), PartPose.ZERO);
        // The box sits in front of the chest, where the held-out hands end.
        root.getChild("body").addOrReplaceChild("pizza_box", CubeListBuilder.create().texOffs(24, 43)
                .addBox(-6f, 0f, -12f, 12f, 2f, 12f), PartPose.offset(0f, 4f, -1f));
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public void setupAnim(ChaosMobRenderState state) {
        super.setupAnim(state);
        // Both arms hold the box level; the walk swing from the base pose is replaced.
        rightArm.xRot = -1.2f;
        leftArm.xRot = -1.2f;
        rightArm.yRot = 0.1f;
        leftArm.yRot = -0.1f;
    }
}
