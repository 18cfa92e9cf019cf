/*
 * Humanoid ghost model with a wisp hanging from the body in place of legs. After the humanoid
 * animation it hides the legs, holds the arms forward with an opposite bob, and swings the wisp on
 * its own timings.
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

public class GhostModel extends HumanoidMobModel {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(TelreLin.id("ghost"), "main");

    private final ModelPart wisp;

    public GhostModel(ModelPart root) {
        super(root);
        // Relies on createLayer having added the wisp under body.
        wisp = body.getChild("wisp");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = biped(false);
        mesh.getRoot().getChild("body").addOrReplaceChild("wisp",
                CubeListBuilder.create().texOffs(0, 32).addBox(-3f, 0f, -1.5f, 6f, 8f, 3f),
                PartPose.offset(0f, 12f, 0f));
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public void setupAnim(ChaosMobRenderState state) {
        super.setupAnim(state);
        rightLeg.visible = false;
        leftLeg.visible = false;
        float bob = Mth.sin(state.ageInTicks * 0.1f);
        // -1.4137167 rad is about -81 degrees, nearly straight ahead, and the bob adds at most 0.1
        // rad in opposite directions.
        rightArm.xRot = -1.4137167f + bob * 0.1f;
        leftArm.xRot = -1.4137167f - bob * 0.1f;
        // The wisp tilts between 0.05 and 0.35 rad on x and sways up to 0.1 rad on z.
        wisp.xRot = 0.2f + Mth.sin(state.ageInTicks * 0.15f) * 0.15f;
        wisp.zRot = Mth.cos(state.ageInTicks * 0.12f) * 0.1f;
    }
}
