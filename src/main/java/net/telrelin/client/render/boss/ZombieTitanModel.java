/*
 * Builds a large zombie-like biped on a 64 by 32 sheet and poses it each frame. It sets head look
 * and leg walk, holds the arms forward with a slow sway, then applies attack and cast changes to
 * the arms. All parts sit directly under the root, and the constructor looks up the moving ones by
 * the names createLayer gives them; the body is drawn but never animated. The arm steps run after
 * the fixed forward pose, so each one starts from the angle the previous step left.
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

/** A giant zombie: biped proportions, arms stretched forward. */
public class ZombieTitanModel extends StateModel<ChaosBossRenderState> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(TelreLin.id("zombie_titan"), "main");
    private final ModelPart head;
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;

    public ZombieTitanModel(ModelPart root) {
        super(root);
        head = root.getChild("head");
        rightArm = root.getChild("right_arm");
        leftArm = root.getChild("left_arm");
        rightLeg = root.getChild("right_leg");
        leftLeg = root.getChild("left_leg");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0)
                .addBox(-4f, -8f, -4f, 8f, 8f, 8f), PartPose.ZERO);
        root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(16, 16)
                .addBox(-4f, 0f, -2f, 8f, 12f, 4f), PartPose.ZERO);
        // Shoulder pivot at x -5, y 2; the box runs from x -8 to -4, just outside the 8-wide body.
        root.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(40, 16)
                .addBox(-3f, -2f, -2f, 4f, 12f, 4f), PartPose.offset(-5f, 2f, 0f));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(40, 16).mirror()
                .addBox(-1f, -2f, -2f, 4f, 12f, 4f), PartPose.offset(5f, 2f, 0f));
        // The legs pivot at y 12, where the body ends, and their 12-tall boxes reach the ground at
        // y 24.
        root.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(0, 16)
                .addBox(-2f, 0f, -2f, 4f, 12f, 4f), PartPose.offset(-1.9f, 12f, 0f));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(0, 16).mirror()
                .addBox(-2f, 0f, -2f, 4f, 12f, 4f), PartPose.offset(1.9f, 12f, 0f));
        return LayerDefinition.create(mesh, 64, 32);
    }

    @Override
    public void setupAnim(ChaosBossRenderState state) {
        super.setupAnim(state);
        head.yRot = state.yRot * (Mth.PI / 180f);
        head.xRot = state.xRot * (Mth.PI / 180f);
        // The stride is 1.4 times the walk cosine, scaled by walk speed; at speed 0 the legs stand
        // straight.
        float swing = Mth.cos(state.walkAnimationPos * 0.6662f) * 1.4f * state.walkAnimationSpeed;
        rightLeg.xRot = swing;
        leftLeg.xRot = -swing;
        // Arms reach forward and sway a little out of step.
        float sway = Mth.sin(state.ageInTicks * 0.067f) * 0.05f;
        // -HALF_PI holds the arm horizontal. The sway is at most 0.05 radians, with a period near
        // 94 ticks, and has opposite signs on the two arms.
        rightArm.xRot = -Mth.HALF_PI + sway;
        leftArm.xRot = -Mth.HALF_PI - sway;
        if (state.attack > 0) {
            // Up to 0.8 radians extra at attack 0.5, lifting both arms together.
            float grab = Mth.sin(state.attack * Mth.PI) * 0.8f;
            rightArm.xRot -= grab;
            leftArm.xRot -= grab;
        }
        // Casting lifts both arms from forward to straight up.
        if (state.cast > 0) {
            // Cast 1 gives -3.0 radians, close to -π; cast 0.5 from the forward pose of -1.571
            // gives about -2.29.
            rightArm.xRot = Mth.lerp(state.cast, rightArm.xRot, -3.0f);
            leftArm.xRot = Mth.lerp(state.cast, leftArm.xRot, -3.0f);
        }
    }
}
