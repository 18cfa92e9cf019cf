package net.telrelin.client.render.mob;

import net.telrelin.TelreLin;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/** Biped with a wide captain's hat and a cutlass in the right hand. */
public class SkyPirateModel extends HumanoidMobModel {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(TelreLin.id("sky_pirate"), "main");

    public SkyPirateModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = biped(false);
        PartDefinition root = mesh.getRoot();
        root.getChild("head").addOrReplaceChild("hat", CubeListBuilder.create().texOffs(0, 32)
                .addBox(-6f, -9f, -5f, 12f, 1f, 10f)
                .texOffs(0, 43).addBox(-4f, -12f, -3f, 8f, 3f, 6f), PartPose.ZERO);
        // Parented to the right arm so the blade follows the swing; it points forward from the fist.
        root.getChild("right_arm").addOrReplaceChild("cutlass", CubeListBuilder.create().texOffs(28, 43)
                .addBox(-0.5f, -1f, -10f, 1f, 2f, 9f), PartPose.offset(-1f, 9f, 0f));
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public void setupAnim(ChaosMobRenderState state) {
        super.setupAnim(state);
        // Off the ground the legs dangle apart instead of walking.
        if (state.flying) {
            rightLeg.xRot = 0.3f;
            leftLeg.xRot = -0.2f;
        }
    }
}
