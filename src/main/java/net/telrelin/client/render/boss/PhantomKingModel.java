/*
 * Builds a flying boss whose parts all hang from one body part, and animates them from the render
 * state's age, look, attack and cast values. createLayer nests the head, tail and wings under the
 * body and each wing tip under its panel. Rotating a panel therefore carries its tip, and the
 * tip's own rotation bends it further at the hinge. The constructor reaches each tip through its
 * panel, using the same part names. setupAnim sets the age-driven flap first, then the head, and
 * lets attack and cast adjust those values last.
 */
package net.telrelin.client.render.boss;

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

/** Flat gliding body with a crowned head, two-part wings and a tail. */
public class PhantomKingModel extends StateModel<ChaosBossRenderState> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(TelreLin.id("phantom_king"), "main");
    private final ModelPart head;
    private final ModelPart tail;
    private final ModelPart rightWing;
    private final ModelPart leftWing;
    private final ModelPart rightTip;
    private final ModelPart leftTip;

    public PhantomKingModel(ModelPart root) {
        super(root);
        ModelPart body = root.getChild("body");
        head = body.getChild("head");
        tail = body.getChild("tail");
        rightWing = body.getChild("right_wing");
        leftWing = body.getChild("left_wing");
        rightTip = rightWing.getChild("tip");
        leftTip = leftWing.getChild("tip");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        // Body pivot at y 20; the box is 16 long, from z -8 to 8, and its ends are where the head
        // and tail attach.
        PartDefinition body = mesh.getRoot().addOrReplaceChild("body", CubeListBuilder.create().texOffs(0, 8)
                .addBox(-3f, -2f, -8f, 6f, 3f, 16f), PartPose.offset(0f, 20f, 0f));
        PartDefinition head = body.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0)
                .addBox(-4f, -2f, -5f, 8f, 3f, 5f), PartPose.offset(0f, 0f, -8f));
        head.addOrReplaceChild("crown", CubeListBuilder.create().texOffs(26, 0)
                .addBox(-3f, -4f, -4f, 6f, 2f, 3f), PartPose.ZERO);
        body.addOrReplaceChild("tail", CubeListBuilder.create().texOffs(44, 8)
                .addBox(-1.5f, -1f, 0f, 3f, 2f, 10f), PartPose.offset(0f, 0f, 8f));
        // Each wing is an inner panel with a tip hinged at its outer edge.
        PartDefinition right = body.addOrReplaceChild("right_wing", CubeListBuilder.create().texOffs(0, 27)
                .addBox(-12f, 0f, -6f, 12f, 1f, 12f), PartPose.offset(-3f, -2f, 0f));
        // The pivot at x -12 is the panel's outer edge. The sheet is 128 wide because this region
        // needs 2 × (8 + 14) = 44 columns starting at u 48, which reaches u 92.
        right.addOrReplaceChild("tip", CubeListBuilder.create().texOffs(48, 27)
                .addBox(-14f, 0f, -4f, 14f, 1f, 8f), PartPose.offset(-12f, 0f, 0f));
        PartDefinition left = body.addOrReplaceChild("left_wing", CubeListBuilder.create().texOffs(0, 27).mirror()
                .addBox(0f, 0f, -6f, 12f, 1f, 12f), PartPose.offset(3f, -2f, 0f));
        left.addOrReplaceChild("tip", CubeListBuilder.create().texOffs(48, 27).mirror()
                .addBox(0f, 0f, -4f, 14f, 1f, 8f), PartPose.offset(12f, 0f, 0f));
        return LayerDefinition.create(mesh, 128, 64);
    }

    @Override
    public void setupAnim(ChaosBossRenderState state) {
        super.setupAnim(state);
        // Period about 25 ticks (2π / 0.25); each panel tilts up to 0.4 radians, with opposite
        // signs on the two sides so they mirror each other.
        float flap = Mth.sin(state.ageInTicks * 0.25f);
        rightWing.zRot = flap * 0.4f;
        leftWing.zRot = -flap * 0.4f;
        // The tips trail the inner panels by a quarter beat.
        rightTip.zRot = Mth.sin(state.ageInTicks * 0.25f - 1.2f) * 0.5f;
        // Tip angles are relative to their panels, which already carry the flap; the left tip is
        // mirrored by sign.
        leftTip.zRot = -rightTip.zRot;
        // The tail nods by up to 0.15 radians on the same beat, shifted by 1 radian.
        tail.xRot = -Mth.sin(state.ageInTicks * 0.25f + 1f) * 0.15f;
        // Only yaw comes from the look angles; head pitch is never set from xRot, and only the
        // attack below changes it.
        head.yRot = state.yRot * (Mth.PI / 180f);
        // The attack is a dive bite: the head snaps down.
        if (state.attack > 0) {
            // Adds up to 0.8 radians at attack 0.5, returning to 0 at 1.
            head.xRot += Mth.sin(state.attack * Mth.PI) * 0.8f;
        }
        // Casting holds the wings raised high.
        if (state.cast > 0) {
            // Cast 1 holds the panels at ±0.9 radians; smaller values blend from the flap toward
            // that angle.
            rightWing.zRot = Mth.lerp(state.cast, rightWing.zRot, 0.9f);
            leftWing.zRot = Mth.lerp(state.cast, leftWing.zRot, -0.9f);
        }
    }
}
