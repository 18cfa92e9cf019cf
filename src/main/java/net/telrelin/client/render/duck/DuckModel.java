/*
 * Builds a small duck mesh in two variants and animates its head, legs, wings and a peck from
 * DuckRenderState. createLayer(boolean) adds the knife only when asked. The constructor never
 * looks the knife up, so one model class works with either layer. setupAnim follows the base
 * update with head look and leg walk, moves the wings only while the state's flapping flag is set,
 * and applies the peck last, on top of the head pitch.
 */
package net.telrelin.client.render.duck;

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

/** Duck shared by the hostile duck (holding a knife in its bill) and the mallard (without). */
public class DuckModel extends StateModel<DuckRenderState> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(TelreLin.id("duck"), "main");
    public static final ModelLayerLocation MALLARD_LAYER = new ModelLayerLocation(TelreLin.id("mallard"), "main");
    private final ModelPart head;
    private final ModelPart rightWing;
    private final ModelPart leftWing;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;

    public DuckModel(ModelPart root) {
        super(root);
        head = root.getChild("head");
        rightWing = root.getChild("right_wing");
        leftWing = root.getChild("left_wing");
        rightLeg = root.getChild("right_leg");
        leftLeg = root.getChild("left_leg");
    }

    /** The duck's layer, with the knife. */
    public static LayerDefinition createLayer() {
        return createLayer(true);
    }

    public static LayerDefinition createLayer(boolean knife) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(0, 9)
                .addBox(-3f, -3f, -4f, 6f, 5f, 8f), PartPose.offset(0f, 19f, 0f));
        // Head pivot at the body's front, y 17, z -4; the second box is the bill, from z -5 to -2,
        // in front of the head box.
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0)
                .addBox(-2f, -5f, -2f, 4f, 5f, 4f)
                .texOffs(16, 0).addBox(-1.5f, -3f, -5f, 3f, 1f, 3f), PartPose.offset(0f, 17f, -4f));
        // As a child of head, the knife turns and pecks with it; its box spans x -1 to 6, reaching
        // 4 past the head's left side at x 2.
        if (knife) {
            // The blade sticks out sideways from the bill.
            head.addOrReplaceChild("knife", CubeListBuilder.create().texOffs(16, 4)
                    .addBox(-1f, -3f, -4.5f, 7f, 1f, 1f), PartPose.ZERO);
        }
        root.addOrReplaceChild("right_wing", CubeListBuilder.create().texOffs(28, 9)
                .addBox(-1f, 0f, -3f, 1f, 4f, 6f), PartPose.offset(-3f, 16f, 0f));
        root.addOrReplaceChild("left_wing", CubeListBuilder.create().texOffs(28, 9).mirror()
                .addBox(0f, 0f, -3f, 1f, 4f, 6f), PartPose.offset(3f, 16f, 0f));
        // The legs pivot at y 21 and are 3 tall, so the feet touch y 24, the ground line.
        root.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(26, 0)
                .addBox(-1f, 0f, -2f, 2f, 3f, 2f), PartPose.offset(-1.5f, 21f, 1f));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(26, 0).mirror()
                .addBox(-1f, 0f, -2f, 2f, 3f, 2f), PartPose.offset(1.5f, 21f, 1f));
        return LayerDefinition.create(mesh, 64, 32);
    }

    @Override
    public void setupAnim(DuckRenderState state) {
        super.setupAnim(state);
        head.yRot = state.yRot * (Mth.PI / 180f);
        head.xRot = state.xRot * (Mth.PI / 180f);
        // 1.4 × the cosine of the walk position × walk speed, with the two legs opposite.
        float step = Mth.cos(state.walkAnimationPos * 0.6662f) * 1.4f * state.walkAnimationSpeed;
        rightLeg.xRot = step;
        leftLeg.xRot = -step;
        if (state.flapping) {
            // Ranges from 0 to 1.4 radians with a period of about 3.5 ticks (2π / 1.8); the left
            // wing is mirrored by sign.
            float flap = 0.7f + Mth.sin(state.ageInTicks * 1.8f) * 0.7f;
            rightWing.zRot = flap;
            leftWing.zRot = -flap;
        }
        // The attack is a peck: the head dips forward, deepest at attack 0.5.
        if (state.attack > 0f) {
            // This adds to the look pitch, so pecking while looking down goes deeper; at attack
            // 0.5 it adds 0.9 radians.
            head.xRot += Mth.sin(state.attack * Mth.PI) * 0.9f;
        }
    }
}
