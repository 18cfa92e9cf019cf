/*
 * Builds and poses a heavy biped mesh for a boss render state. createLayer names seven parts and
 * the constructor keeps five of them. setupAnim sets head look and a mirrored leg and arm swing
 * from the walk values, then adds a two-fist smash for attack and blends both arms toward a raised
 * pose for cast. The body and its core are never touched after createLayer.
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

/** Slow, blocky hulk: big upper body, short legs, fists that swing hard. */
public class StoneColossusModel extends StateModel<ChaosBossRenderState> {

	public static final ModelLayerLocation LAYER = new ModelLayerLocation(TelreLin.id("stone_colossus"), "main");

	private final ModelPart head;
	private final ModelPart rightArm;
	private final ModelPart leftArm;
	private final ModelPart rightLeg;
	private final ModelPart leftLeg;

	/**
	 * The five names looked up here must match names given to addOrReplaceChild in createLayer.
	 */
	public StoneColossusModel(ModelPart root) {
		super(root);
		this.head = root.getChild("head");
		this.rightArm = root.getChild("right_arm");
		this.leftArm = root.getChild("left_arm");
		this.rightLeg = root.getChild("right_leg");
		this.leftLeg = root.getChild("left_leg");
	}

	public static LayerDefinition createLayer() {
		MeshDefinition data = new MeshDefinition();
		PartDefinition root = data.getRoot();

		root.addOrReplaceChild("head",
				CubeListBuilder.create().texOffs(0, 0).addBox(-3.0F, -6.0F, -4.0F, 6.0F, 6.0F, 6.0F),
				PartPose.offset(0.0F, -4.0F, -3.0F));

		PartDefinition body = root.addOrReplaceChild("body",
				CubeListBuilder.create().texOffs(24, 0).addBox(-8.0F, 0.0F, -5.0F, 16.0F, 12.0F, 10.0F),
				PartPose.offset(0.0F, -4.0F, 0.0F));
		// The body spans z -5 to 5, so this box one unit deep at z 5 to 6 sits on the body's back
		// face and moves with the body.
		body.addOrReplaceChild("core",
				CubeListBuilder.create().texOffs(0, 12).addBox(-2.0F, 3.0F, 5.0F, 4.0F, 4.0F, 1.0F),
				PartPose.ZERO);

		// The right arm box runs x -5 to 0 from its pivot at -8, and the left runs 0 to 5 from +8,
		// so both hang outside the 16-wide body.
		root.addOrReplaceChild("right_arm",
				CubeListBuilder.create().texOffs(76, 0).addBox(-5.0F, -2.0F, -3.0F, 5.0F, 24.0F, 6.0F),
				PartPose.offset(-8.0F, -2.0F, 0.0F));
		root.addOrReplaceChild("left_arm",
				CubeListBuilder.create().texOffs(76, 0).mirror().addBox(0.0F, -2.0F, -3.0F, 5.0F, 24.0F, 6.0F),
				PartPose.offset(8.0F, -2.0F, 0.0F));

		root.addOrReplaceChild("right_leg",
				CubeListBuilder.create().texOffs(0, 32).addBox(-3.0F, 0.0F, -3.0F, 6.0F, 16.0F, 6.0F),
				PartPose.offset(-4.0F, 8.0F, 0.0F));
		root.addOrReplaceChild("left_leg",
				CubeListBuilder.create().texOffs(0, 32).mirror().addBox(-3.0F, 0.0F, -3.0F, 6.0F, 16.0F, 6.0F),
				PartPose.offset(4.0F, 8.0F, 0.0F));

		return LayerDefinition.create(data, 128, 64);
	}

	@Override
	public void setupAnim(ChaosBossRenderState state) {
		super.setupAnim(state);
		this.head.yRot = state.yRot * 0.017453292F;
		this.head.xRot = state.xRot * 0.017453292F;

		// Legs swing by ±0.8·speed and arms by ±0.5·speed on the same stride; the minus sign on
		// the arm sets each arm against the leg on its own side.
		float stride = state.walkAnimationPos * 0.5F;
		this.rightLeg.xRot = Mth.cos(stride) * 0.8F * state.walkAnimationSpeed;
		// Negation keeps the left limb exactly opposite the right, whatever the speed.
		this.leftLeg.xRot = -this.rightLeg.xRot;
		this.rightArm.xRot = -Mth.cos(stride) * 0.5F * state.walkAnimationSpeed;
		this.leftArm.xRot = -this.rightArm.xRot;

		if (state.attack > 0.0F) {
			// Both arms share the same factor, so at attack 0.5 the two fists drop by 1.8
			// together.
			float smash = Mth.sin(state.attack * Mth.PI);
			this.rightArm.xRot -= smash * 1.8F;
			this.leftArm.xRot -= smash * 1.8F;
		}
		// Runs after the attack block, so the smash is part of lerp's input; only one
		// angle is touched, with target -3.0.
		if (state.cast > 0.0F) {
			// Example: with cast 0.25 and an arm at -1.8, lerp gives -1.8 + 0.25·(-3.0 + 1.8) =
			// -2.1.
			this.rightArm.xRot = Mth.lerp(state.cast, this.rightArm.xRot, -3.0F);
			this.leftArm.xRot = Mth.lerp(state.cast, this.leftArm.xRot, -3.0F);
		}
	}
}
