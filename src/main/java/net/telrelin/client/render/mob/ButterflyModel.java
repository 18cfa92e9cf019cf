/*
 * Builds a tiny insect mesh, a body and two flat wings, and beats the wings by the state's age.
 * createLayer and the constructor share the wing names, and the body is only drawn. setupAnim runs
 * the base update and then sets the roll of both wings.
 */
package net.telrelin.client.render.mob;

import net.chaoscore.client.render.StateModel;
import net.telrelin.TelreLin;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/** Thin body with two flat wings hinged along it. The four colours come from the textures. */
public class ButterflyModel extends StateModel<ChaosMobRenderState> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(TelreLin.id("butterfly"), "main");
    private final ModelPart rightWing;
    private final ModelPart leftWing;

    public ButterflyModel(ModelPart root) {
        super(root);
        rightWing = root.getChild("right_wing");
        leftWing = root.getChild("left_wing");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Body pivot at y 20; the body is a rod 1 by 1 in cross-section and 6 long along z.
        root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(0, 0)
                .addBox(-0.5f, -0.5f, -3f, 1f, 1f, 6f), PartPose.offset(0f, 20f, 0f));
        // Zero-height wings lie flat, hinged at the body's sides.
        root.addOrReplaceChild("right_wing", CubeListBuilder.create().texOffs(0, 8)
                .addBox(-6f, 0f, -3f, 6f, 0f, 7f), PartPose.offset(-0.5f, 20f, 0f));
        // Each wing pivots half a pixel from the centre, on the body's side, and spans 6 out and 7
        // along. The 32 by 16 sheet fits its region: 2 × (7 + 6) = 26 columns and 7 rows starting
        // at v 8.
        root.addOrReplaceChild("left_wing", CubeListBuilder.create().texOffs(0, 8).mirror()
                .addBox(0f, 0f, -3f, 6f, 0f, 7f), PartPose.offset(0.5f, 20f, 0f));
        return LayerDefinition.create(mesh, 32, 16);
    }

    @Override
    public void setupAnim(ChaosMobRenderState state) {
        super.setupAnim(state);
        // The wings beat up together, from flat to about 75 degrees.
        float beat = 0.65f + Mth.sin(state.ageInTicks * 1.3f) * 0.65f;
        // beat swings from 0 to 1.3 radians with a period near 4.8 ticks (2π / 1.3); the opposite
        // signs make the two wings rise as a pair.
        rightWing.zRot = beat;
        leftWing.zRot = -beat;
    }
}
