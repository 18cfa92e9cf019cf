/*
 * Builds the mesh for a large horned biped boss on a 64 by 64 texture sheet and poses it each
 * frame from ChaosBossRenderState. createLayer defines the parts and their texture regions. The
 * constructor looks up the animated parts by the same names, so renaming a part in one place and
 * not the other makes getChild fail. setupAnim runs the base update first, then sets head look,
 * walk swing, the attack slam and the cast pose in that order, each step building on or overriding
 * the arm angles left by the one before.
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

/** Horned giant with a molten core; a crown of flames shows from phase 2 on. */
public class InfernoTitanModel extends StateModel<ChaosBossRenderState> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(TelreLin.id("inferno_titan"), "main");
    private final ModelPart head;
    private final ModelPart flames;
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;

    public InfernoTitanModel(ModelPart root) {
        super(root);
        head = root.getChild("head");
        // flames is a child of head, so it turns with the head; only its visibility is animated.
        flames = head.getChild("flames");
        rightArm = root.getChild("right_arm");
        leftArm = root.getChild("left_arm");
        rightLeg = root.getChild("right_leg");
        leftLeg = root.getChild("left_leg");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // With the -2 offset the head box spans y -10 to -2; the two horn boxes share one texture
        // region and rise to y -12.
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0)
                        .addBox(-4f, -8f, -4f, 8f, 8f, 8f)
                        .texOffs(32, 0).addBox(-6f, -10f, -1f, 2f, 5f, 2f)
                        .texOffs(32, 0).addBox(4f, -10f, -1f, 2f, 5f, 2f),
                PartPose.offset(0f, -2f, 0f));
        // In head space this box runs from y -12 to -8, so it sits on top of the head and covers
        // the horns.
        head.addOrReplaceChild("flames", CubeListBuilder.create().texOffs(40, 0)
                .addBox(-4f, -12f, -4f, 8f, 4f, 8f), PartPose.ZERO);
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(0, 16)
                .addBox(-7f, 0f, -4f, 14f, 14f, 8f), PartPose.offset(0f, -2f, 0f));
        // The core lies against the body's front face at z -4 and stands 1 pixel proud of it, to z
        // -5.
        body.addOrReplaceChild("core", CubeListBuilder.create().texOffs(44, 16)
                .addBox(-2f, 4f, -5f, 4f, 4f, 1f), PartPose.ZERO);
        // Pivot at x -7, the body's edge; the box runs outward to x -12, so the arm hangs beside
        // the body.
        root.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(0, 38)
                .addBox(-5f, -2f, -2.5f, 5f, 16f, 5f), PartPose.offset(-7f, 0f, 0f));
        // mirror() flips the texture so the left limb reuses the right limb's region.
        root.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(0, 38).mirror()
                .addBox(0f, -2f, -2.5f, 5f, 16f, 5f), PartPose.offset(7f, 0f, 0f));
        // Body ends at y 12; the legs reach the ground at 24.
        root.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(20, 38)
                .addBox(-2.5f, 0f, -2.5f, 5f, 12f, 5f), PartPose.offset(-3.5f, 12f, 0f));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(20, 38).mirror()
                .addBox(-2.5f, 0f, -2.5f, 5f, 12f, 5f), PartPose.offset(3.5f, 12f, 0f));
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public void setupAnim(ChaosBossRenderState state) {
        super.setupAnim(state);
        flames.visible = state.phase >= 2;
        // Angles in the state are in degrees; for example, 90 becomes about 1.571 radians.
        head.yRot = state.yRot * (Mth.PI / 180f);
        head.xRot = state.xRot * (Mth.PI / 180f);
        // Cosine of the walk position, scaled by walk speed; at speed 0 every limb rests at 0. The
        // legs swing in opposition, and each arm moves against its leg at 0.6 of the swing.
        float swing = Mth.cos(state.walkAnimationPos * 0.6662f) * state.walkAnimationSpeed;
        rightLeg.xRot = swing;
        leftLeg.xRot = -swing;
        rightArm.xRot = -swing * 0.6f;
        leftArm.xRot = swing * 0.6f;
        if (state.attack > 0) {
            // For attack from 0 to 1 the slam rises from 0 to 1.6 radians at 0.5 and falls back to
            // 0 at 1; it is added on top of the walk swing.
            float slam = Mth.sin(state.attack * Mth.PI) * 1.6f;
            rightArm.xRot -= slam;
            leftArm.xRot -= slam;
        }
        // Casting raises both fists overhead.
        if (state.cast > 0) {
            // cast is the blend factor: cast 0.5 on an arm at 0 gives -1.4, and cast 1 gives -2.8
            // whatever walk or attack set before.
            rightArm.xRot = Mth.lerp(state.cast, rightArm.xRot, -2.8f);
            leftArm.xRot = Mth.lerp(state.cast, leftArm.xRot, -2.8f);
        }
    }
}
