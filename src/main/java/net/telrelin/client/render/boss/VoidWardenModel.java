/*
 * Builds a hovering boss from two groups under the root: a floating group that holds the head,
 * robe and arms, and a separate ring of three shards. Only the floating group bobs and only the
 * ring spins, so the figure rises and falls while the shards keep their height and turn on their
 * own. createLayer and the constructor share the part names. setupAnim applies the base update,
 * then sets bob, spin, look, idle arm tilt, attack and cast, in that order.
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

/** Tall, legless, hovering figure with long arms and a ring of three shards circling it. */
public class VoidWardenModel extends StateModel<ChaosBossRenderState> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(TelreLin.id("void_warden"), "main");
    private final ModelPart floating;
    private final ModelPart head;
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart ring;

    public VoidWardenModel(ModelPart root) {
        super(root);
        floating = root.getChild("floating");
        head = floating.getChild("head");
        rightArm = floating.getChild("right_arm");
        leftArm = floating.getChild("left_arm");
        ring = root.getChild("ring");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // An empty cube list makes a pivot-only group, so moving it moves all its children at
        // once.
        PartDefinition floating = root.addOrReplaceChild("floating", CubeListBuilder.create(), PartPose.ZERO);
        // The head box spans y -30 to -20, sitting directly on top of the robe.
        floating.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0)
                .addBox(-3f, -10f, -3f, 6f, 10f, 6f), PartPose.offset(0f, -20f, 0f));
        // A long tapering robe from y -20 down to 14, leaving a gap under it.
        floating.addOrReplaceChild("body", CubeListBuilder.create().texOffs(24, 0)
                .addBox(-4f, 0f, -2.5f, 8f, 20f, 5f)
                .texOffs(24, 25).addBox(-3f, 20f, -2f, 6f, 14f, 4f), PartPose.offset(0f, -20f, 0f));
        // The arms pivot at the shoulders, y -19, and are 26 long, hanging down to y 7.
        floating.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(0, 16)
                .addBox(-2f, -1f, -1f, 2f, 26f, 2f), PartPose.offset(-4f, -19f, 0f));
        floating.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(0, 16).mirror()
                .addBox(0f, -1f, -1f, 2f, 26f, 2f), PartPose.offset(4f, -19f, 0f));
        // The ring turns around the body's axis; each shard sits 10 out at 120 degrees.
        PartDefinition ring = root.addOrReplaceChild("ring", CubeListBuilder.create(), PartPose.offset(0f, -6f, 0f));
        for (int i = 0; i < 3; i++) {
            // Shards sit at 0, 120 and 240 degrees: i 1 gives x ≈ 8.66, z = -5, and i 0 gives x 0,
            // z 10.
            float angle = (float) (Math.PI * 2 * i / 3);
            ring.addOrReplaceChild("shard" + i, CubeListBuilder.create().texOffs(52, 0)
                            .addBox(-1f, -2f, -1f, 2f, 4f, 2f),
                    PartPose.offset(Mth.sin(angle) * 10f, 0f, Mth.cos(angle) * 10f));
        }
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public void setupAnim(ChaosBossRenderState state) {
        super.setupAnim(state);
        float age = state.ageInTicks;
        // The bob adds to the reset pose, so it stays between -2 and 2.
        floating.y += Mth.sin(age * 0.08f) * 2f;
        // The spin grows with age: about one full turn every 105 ticks (2π / 0.06).
        ring.yRot = age * 0.06f;
        head.yRot = state.yRot * (Mth.PI / 180f);
        head.xRot = state.xRot * (Mth.PI / 180f);
        // Idle tilt: the right arm moves between 0.05 and 0.15 radians, and the left arm mirrors
        // it by sign, so both open and close together.
        rightArm.zRot = 0.1f + Mth.sin(age * 0.07f) * 0.05f;
        leftArm.zRot = -0.1f - Mth.sin(age * 0.07f) * 0.05f;
        if (state.attack > 0) {
            // Only the right arm strikes, pitching up to 1.5 radians at attack 0.5.
            rightArm.xRot -= Mth.sin(state.attack * Mth.PI) * 1.5f;
        }
        // Casting spreads both arms wide.
        if (state.cast > 0) {
            // Cast 1 spreads the arms to ±1.2 radians, replacing the idle tilt; values between 0
            // and 1 blend toward that angle.
            rightArm.zRot = Mth.lerp(state.cast, rightArm.zRot, 1.2f);
            leftArm.zRot = Mth.lerp(state.cast, leftArm.zRot, -1.2f);
        }
    }
}
