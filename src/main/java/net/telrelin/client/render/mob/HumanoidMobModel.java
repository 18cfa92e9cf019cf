package net.telrelin.client.render.mob;

import net.chaoscore.client.render.StateModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/**
 * Two-legged base rig shared by the humanoid mobs. Subclasses add parts to the mesh from
 * {@link #biped(boolean)} and pose after {@code super.setupAnim}.
 */
public class HumanoidMobModel extends StateModel<ChaosMobRenderState> {
    protected final ModelPart head;
    protected final ModelPart body;
    protected final ModelPart rightArm;
    protected final ModelPart leftArm;
    protected final ModelPart rightLeg;
    protected final ModelPart leftLeg;

    public HumanoidMobModel(ModelPart root) {
        super(root);
        head = root.getChild("head");
        body = root.getChild("body");
        rightArm = root.getChild("right_arm");
        leftArm = root.getChild("left_arm");
        rightLeg = root.getChild("right_leg");
        leftLeg = root.getChild("left_leg");
    }

    /**
     * Head, body, arms and legs on a 64x64 texture; everything below v 32 is free for extras.
     * Slim arms are 3 px wide instead of 4.
     */
    public static MeshDefinition biped(boolean slim) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        int arm = slim ? 3 : 4;
        root.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0)
                .addBox(-4f, -8f, -4f, 8f, 8f, 8f), PartPose.ZERO);
        root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(16, 16)
                .addBox(-4f, 0f, -2f, 8f, 12f, 4f), PartPose.ZERO);
        // The arm boxes grow outward from the shoulder pivots, so slim arms keep their inner edge.
        root.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(40, 16)
                .addBox(1f - arm, -2f, -2f, arm, 12f, 4f), PartPose.offset(-5f, 2f, 0f));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(40, 16).mirror()
                .addBox(-1f, -2f, -2f, arm, 12f, 4f), PartPose.offset(5f, 2f, 0f));
        root.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(0, 16)
                .addBox(-2f, 0f, -2f, 4f, 12f, 4f), PartPose.offset(-1.9f, 12f, 0f));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(0, 16).mirror()
                .addBox(-2f, 0f, -2f, 4f, 12f, 4f), PartPose.offset(1.9f, 12f, 0f));
        return mesh;
    }

    @Override
    public void setupAnim(ChaosMobRenderState state) {
        super.setupAnim(state);
        MobModels.look(state, head);
        MobModels.walk(state, rightLeg, leftLeg, 1.4f);
        // Arms swing against the legs: the left arm goes forward with the right leg.
        MobModels.walk(state, leftArm, rightArm, 1.0f);
        // The right arm strikes, peaking at attack 0.5.
        if (state.attack > 0f) {
            rightArm.xRot -= Mth.sin(state.attack * Mth.PI) * 1.2f;
        }
    }
}
