/*
 * Humanoid mummy model with a bandage strip on the right arm, holding both arms straight forward
 * and lunging them further while attacking.
 */
package net.telrelin.client.render.mob;

import net.telrelin.TelreLin;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.util.Mth;

public class MummyModel extends HumanoidMobModel {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(TelreLin.id("mummy"), "main");

    public MummyModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = biped(false);
        mesh.getRoot().getChild("right_arm").addOrReplaceChild("bandage",
                CubeListBuilder.create().texOffs(0, 32).addBox(-1f, 10f, -1f, 2f, 5f, 0f), PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public void setupAnim(ChaosMobRenderState state) {
        super.setupAnim(state);
        float sway = Mth.sin(state.ageInTicks * 0.09f) * 0.06f;
        // Arms rest at -π/2, straight ahead, with an opposite sway of at most 0.06 rad.
        rightArm.xRot = -Mth.HALF_PI + sway;
        leftArm.xRot = -Mth.HALF_PI - sway;
        if (state.attack > 0f) {
            // sin(attack·π) peaks mid-swing, e.g. attack 0.5 raises both arms a further 0.6 rad.
            rightArm.xRot -= Mth.sin(state.attack * Mth.PI) * 0.6f;
            leftArm.xRot -= Mth.sin(state.attack * Mth.PI) * 0.6f;
        }
    }
}
