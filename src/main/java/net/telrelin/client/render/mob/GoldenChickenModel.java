/*
 * Builds and poses the golden chicken mesh on a 64x32 texture. createLayer defines a body, a head,
 * two wings and two legs. setupAnim turns the head and swings the legs, and it writes the wing
 * angles only while the render state reports flying. The body is built but kept in no field, so
 * nothing here animates it.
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

/** Chicken shape: body, head with beak, two wings and two thin legs. */
public class GoldenChickenModel extends StateModel<ChaosMobRenderState> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(TelreLin.id("golden_chicken"), "main");
    private final ModelPart head;
    private final ModelPart rightWing;
    private final ModelPart leftWing;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;

    public GoldenChickenModel(ModelPart root) {
        super(root);
        head = root.getChild("head");
        rightWing = root.getChild("right_wing");
        leftWing = root.getChild("left_wing");
        rightLeg = root.getChild("right_leg");
        leftLeg = root.getChild("left_leg");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // At its pivot of 19 the body box runs from y 15 to 21. Its top edge meets the wing pivots
        // and its bottom meets the legs.
        root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(0, 9)
                .addBox(-3f, -4f, -3f, 6f, 6f, 8f), PartPose.offset(0f, 19f, 0f));
        // The head's pivot at y 15 and z -3 puts it above the front of the body. The second box is
        // the beak, which reaches 2 further forward.
        root.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0)
                .addBox(-2f, -6f, -2f, 4f, 6f, 3f)
                .texOffs(14, 0).addBox(-2f, -4f, -4f, 4f, 2f, 2f), PartPose.offset(0f, 15f, -3f));
        // Wings hang from the top edge of the body's sides.
        root.addOrReplaceChild("right_wing", CubeListBuilder.create().texOffs(28, 9)
                .addBox(-1f, 0f, -3f, 1f, 4f, 6f), PartPose.offset(-3f, 15f, 1f));
        root.addOrReplaceChild("left_wing", CubeListBuilder.create().texOffs(28, 9).mirror()
                .addBox(0f, 0f, -3f, 1f, 4f, 6f), PartPose.offset(3f, 15f, 1f));
        // The legs start at y 21 and are 3 tall, so they end at y 24, on the ground.
        root.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(26, 0)
                .addBox(-1f, 0f, -1f, 1f, 3f, 1f), PartPose.offset(-1f, 21f, 1f));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(26, 0).mirror()
                .addBox(0f, 0f, -1f, 1f, 3f, 1f), PartPose.offset(1f, 21f, 1f));
        return LayerDefinition.create(mesh, 64, 32);
    }

    @Override
    public void setupAnim(ChaosMobRenderState state) {
        super.setupAnim(state);
        MobModels.look(state, head);
        MobModels.walk(state, rightLeg, leftLeg, 1.4f);
        // Off the ground the wings flap; on it they rest folded.
        if (state.flying) {
            // The flap ranges from 0 to 1.2 radians and never goes below 0, so the wings only open
            // outward. At ageInTicks 0 it is 0.6, and one full cycle takes about 3.9 ticks.
            float flap = 0.6f + Mth.sin(state.ageInTicks * 1.6f) * 0.6f;
            rightWing.zRot = flap;
            // The left wing takes the negated angle, so both wings open away from the body.
            leftWing.zRot = -flap;
        }
    }
}
