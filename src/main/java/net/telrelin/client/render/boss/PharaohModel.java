/*
 * Builds and animates a humanoid boss model holding a staff in its right hand. createLayer defines
 * the part tree on a 64x64 texture, and the constructor looks up five of those parts by name, so
 * the names in both places must match. Each frame, setupAnim turns the head from the state's
 * rotation and swings the legs and left arm with the walk cycle. It then lays the attack and cast
 * poses over the arms.
 */
package net.telrelin.client.render.boss;

import net.chaoscore.client.render.StateModel;
import net.telrelin.TelreLin;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

public class PharaohModel extends StateModel<ChaosBossRenderState> {
	public static final ModelLayerLocation LAYER = new ModelLayerLocation(TelreLin.id("pharaoh"), "main");

	private final ModelPart head, rightArm, leftArm, rightLeg, leftLeg;

	public PharaohModel(ModelPart root) {
		super(root);
		this.head = root.getChild("head");
		this.rightArm = root.getChild("right_arm");
		this.leftArm = root.getChild("left_arm");
		this.rightLeg = root.getChild("right_leg");
		this.leftLeg = root.getChild("left_leg");
	}

	public static LayerDefinition createLayer() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();
		PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0)
				.addBox(-4, -8, -4, 8, 8, 8), PartPose.ZERO);
		head.addOrReplaceChild("nemes", CubeListBuilder.create().texOffs(32, 0)
				.addBox(-4, -9, -3, 8, 10, 8, new CubeDeformation(0.6f)), PartPose.ZERO);
		root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(16, 20)
				.addBox(-4, 0, -2, 8, 12, 4), PartPose.ZERO);
		// The staff hangs off this arm, offset 9 down toward the hand, so it follows every arm
		// rotation.
		PartDefinition right = root.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(40, 20)
				.addBox(-3, -2, -2, 4, 12, 4), PartPose.offset(-5, 2, 0));
		// staff held in the right hand
		right.addOrReplaceChild("staff", CubeListBuilder.create().texOffs(56, 20)
				.addBox(-0.5f, -10, -0.5f, 1, 18, 1).texOffs(0, 52)
				.addBox(-0.5f, -13, -1.5f, 1, 4, 2), PartPose.offset(-1, 9, 0));
		root.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(40, 20).mirror()
				.addBox(-1, -2, -2, 4, 12, 4), PartPose.offset(5, 2, 0));
		root.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(0, 20)
				.addBox(-2, 0, -2, 4, 12, 4), PartPose.offset(-1.9f, 12, 0));
		root.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(0, 20).mirror()
				.addBox(-2, 0, -2, 4, 12, 4), PartPose.offset(1.9f, 12, 0));
		return LayerDefinition.create(mesh, 64, 64);
	}

	@Override
	public void setupAnim(ChaosBossRenderState state) {
		super.setupAnim(state);
		// Converts degrees to radians, so 90 becomes about 1.571.
		this.head.yRot = state.yRot * ((float) Math.PI / 180);
		this.head.xRot = state.xRot * ((float) Math.PI / 180);
		float limbSwing = state.walkAnimationPos * 0.6662f;
		this.rightLeg.xRot = Mth.cos(limbSwing) * 1.2f * state.walkAnimationSpeed;
		// The legs swing in opposite directions: with cosine 1 at full walk speed, the right leg
		// sits at 1.2 and the left at -1.2.
		this.leftLeg.xRot = -this.rightLeg.xRot;
		this.rightArm.xRot = -0.5f;
		this.leftArm.xRot = Mth.cos(limbSwing) * 0.8f * state.walkAnimationSpeed;
		if (state.attack > 0) {
			// As attack goes from 0 to 1 the swing rises and falls; at 0.5 the arm goes from -0.5
			// to -1.9.
			this.rightArm.xRot -= Mth.sin(state.attack * (float) Math.PI) * 1.4f;
		}
		// cast: arms raised to the sky
		if (state.cast > 0) {
			// Runs after the attack, so it blends from the current pose toward -2.8: a cast of 0.5
			// takes -0.5 to -1.65.
			this.rightArm.xRot = Mth.lerp(state.cast, this.rightArm.xRot, -2.8f);
			this.leftArm.xRot = Mth.lerp(state.cast, this.leftArm.xRot, -2.8f);
		}
	}
}
