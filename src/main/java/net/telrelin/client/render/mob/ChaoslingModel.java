/*
 * Builds and poses the chaosling mesh. createLayer defines six root-level parts on a 64x32
 * texture, and the constructor looks up the same six names. Each frame, setupAnim first applies
 * the base state pose, then the head look and the leg and arm walk, and finally layers the sitting
 * and casting offsets on top of those values.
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

/** Small horned familiar: round body, big head, stubby limbs. Raises its arms to cast. */
public class ChaoslingModel extends StateModel<ChaosMobRenderState> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(TelreLin.id("chaosling"), "main");
    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;

    /**
     * The names looked up here must match the names created in createLayer.
     */
    public ChaoslingModel(ModelPart root) {
        super(root);
        body = root.getChild("body");
        head = root.getChild("head");
        rightArm = root.getChild("right_arm");
        leftArm = root.getChild("left_arm");
        rightLeg = root.getChild("right_leg");
        leftLeg = root.getChild("left_leg");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Body spans y 14 to 20 and the legs 20 to 24, so the feet touch the ground.
        root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(0, 16)
                .addBox(-3f, 0f, -2.5f, 6f, 6f, 5f), PartPose.offset(0f, 14f, 0f));
        // The head shares the body's pivot at y 14, so its 7-tall box sits on top of the body (y 7
        // to 14) and the two horns rise from y 5 to 7 at its outer edges.
        root.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0)
                .addBox(-3.5f, -7f, -3.5f, 7f, 7f, 7f)
                .texOffs(28, 0).addBox(-3.5f, -9f, -0.5f, 1f, 2f, 1f)
                .texOffs(28, 0).addBox(2.5f, -9f, -0.5f, 1f, 2f, 1f), PartPose.offset(0f, 14f, 0f));
        // Each arm pivots at y 15 on one side of the body, at x -3 or 3, and its box extends
        // outward from there, so the arms hang beside the 6-wide body.
        root.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(22, 16)
                .addBox(-2f, 0f, -1f, 2f, 5f, 2f), PartPose.offset(-3f, 15f, 0f));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(22, 16).mirror()
                .addBox(0f, 0f, -1f, 2f, 5f, 2f), PartPose.offset(3f, 15f, 0f));
        root.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(30, 16)
                .addBox(-1f, 0f, -1f, 2f, 4f, 2f), PartPose.offset(-1.5f, 20f, 0f));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(30, 16).mirror()
                .addBox(-1f, 0f, -1f, 2f, 4f, 2f), PartPose.offset(1.5f, 20f, 0f));
        return LayerDefinition.create(mesh, 64, 32);
    }

    @Override
    public void setupAnim(ChaosMobRenderState state) {
        super.setupAnim(state);
        MobModels.look(state, head);
        MobModels.walk(state, rightLeg, leftLeg, 1.4f);
        // The arms are passed left first, the reverse of the legs, with the smaller factor 0.8.
        MobModels.walk(state, leftArm, rightArm, 0.8f);
        if (state.sitting) {
            // Sitting drops everything above the legs by 3 and points the legs forward.
            body.y += 3f;
            head.y += 3f;
            rightArm.y += 3f;
            leftArm.y += 3f;
            // The y offsets above are added to whatever the earlier calls set, but the leg xRot is
            // assigned, so it replaces the walk swing while sitting.
            rightLeg.xRot = -Mth.HALF_PI;
            leftLeg.xRot = -Mth.HALF_PI;
        }
        // Casting (the attack swing) lifts both arms overhead.
        if (state.attack > 0f) {
            // Example: attack 0.5 gives sin of half pi, which is the full 2.6 radians, and attack
            // 0.25 gives about 1.84. The lift is subtracted, so it stacks on the arm walk swing
            // instead of replacing it.
            float lift = Mth.sin(state.attack * Mth.PI) * 2.6f;
            rightArm.xRot -= lift;
            leftArm.xRot -= lift;
        }
    }
}
