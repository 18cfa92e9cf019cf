/*
 * Builds and poses a hooded biped mesh for a boss render state. createLayer defines the parts by
 * name, and the constructor looks four of them up from the baked root. Each frame, setupAnim sets
 * their angles from the state: head look first, then walk swing and an idle sway, then the attack
 * and cast poses laid on top in that order. The body is held in no field and the hood rides on the
 * head, so both keep the pose given in createLayer.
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

/** Hooded stalker: cloaked, lean body, long arms. */
public class ShadowStalkerModel extends StateModel<ChaosBossRenderState> {

	public static final ModelLayerLocation LAYER = new ModelLayerLocation(TelreLin.id("shadow_stalker"), "main");

	private final ModelPart head;
	private final ModelPart rightArm;
	private final ModelPart leftArm;
	private final ModelPart cloak;

	/**
	 * The four names looked up here must match names given to addOrReplaceChild in createLayer.
	 */
	public ShadowStalkerModel(ModelPart root) {
		super(root);
		this.head = root.getChild("head");
		this.rightArm = root.getChild("right_arm");
		this.leftArm = root.getChild("left_arm");
		this.cloak = root.getChild("cloak");
	}

	public static LayerDefinition createLayer() {
		MeshDefinition data = new MeshDefinition();
		PartDefinition root = data.getRoot();

		PartDefinition head = root.addOrReplaceChild("head",
				CubeListBuilder.create().texOffs(0, 0).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F),
				PartPose.offset(0.0F, -10.0F, -1.0F));
		// Same box as the head, grown by 0.5 on every side so it encloses the head; as a child
		// with zero pose it turns with the head.
		head.addOrReplaceChild("hood",
				CubeListBuilder.create().texOffs(32, 0).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.5F)),
				PartPose.ZERO);

		// Fixed forward lean of 0.12 radians; setupAnim never changes it.
		root.addOrReplaceChild("body",
				CubeListBuilder.create().texOffs(0, 16).addBox(-4.0F, 0.0F, -2.0F, 8.0F, 14.0F, 4.0F),
				PartPose.offsetAndRotation(0.0F, -10.0F, 0.0F, 0.12F, 0.0F, 0.0F));

		root.addOrReplaceChild("right_arm",
				CubeListBuilder.create().texOffs(24, 16).addBox(-1.5F, -1.0F, -1.5F, 3.0F, 20.0F, 3.0F),
				PartPose.offset(-5.5F, -8.0F, 0.0F));
		root.addOrReplaceChild("left_arm",
				CubeListBuilder.create().texOffs(24, 16).mirror().addBox(-1.5F, -1.0F, -1.5F, 3.0F, 20.0F, 3.0F),
				PartPose.offset(5.5F, -8.0F, 0.0F));

		root.addOrReplaceChild("cloak",
				CubeListBuilder.create().texOffs(0, 40).addBox(-5.0F, 0.0F, -3.0F, 10.0F, 16.0F, 6.0F),
				PartPose.offset(0.0F, 4.0F, 0.0F));

		return LayerDefinition.create(data, 64, 64);
	}

	@Override
	public void setupAnim(ChaosBossRenderState state) {
		super.setupAnim(state);
		// Degrees to radians: 0.017453292 is π/180, so a yRot of 90 gives about 1.571.
		this.head.yRot = state.yRot * 0.017453292F;
		this.head.xRot = state.xRot * 0.017453292F;

		// One shared sway value drives both arms and the cloak; at 0.08 per tick it cycles about
		// every 78.5 ticks.
		float sway = Mth.sin(state.ageInTicks * 0.08F);
		// The arms swing in opposite phase, scaled by walk speed; at speed 0 they rest at -0.3,
		// plus or minus a 0.05 sway.
		this.rightArm.xRot = -0.3F + Mth.cos(state.walkAnimationPos * 0.6662F) * 0.6F * state.walkAnimationSpeed + sway * 0.05F;
		this.leftArm.xRot = -0.3F - Mth.cos(state.walkAnimationPos * 0.6662F) * 0.6F * state.walkAnimationSpeed - sway * 0.05F;
		this.rightArm.zRot = 0.15F;
		this.leftArm.zRot = -0.15F;

		this.cloak.xRot = 0.1F + state.walkAnimationSpeed * 0.3F + sway * 0.04F;

		// Swipe is sin(attack·π): 0 at attack 0 and peak 1 at attack 0.5, where the right arm
		// drops 1.4 and the left 1.0 below the walk pose.
		if (state.attack > 0.0F) {
			float swipe = Mth.sin(state.attack * Mth.PI);
			this.rightArm.xRot -= swipe * 1.4F;
			this.leftArm.xRot -= swipe * 1.0F;
		}
		// Runs after the attack block, so lerp takes the swiped values as input; targets
		// are -2.6 on both arms and a mirrored ±0.6.
		if (state.cast > 0.0F) {
			// Example: a right arm at -1.7 with cast 0.5 gives -1.7 + 0.5·(-2.6 + 1.7) = -2.15,
			// and cast 1 lands on -2.6 exactly.
			this.rightArm.xRot = Mth.lerp(state.cast, this.rightArm.xRot, -2.6F);
			this.leftArm.xRot = Mth.lerp(state.cast, this.leftArm.xRot, -2.6F);
			this.rightArm.zRot = Mth.lerp(state.cast, this.rightArm.zRot, 0.6F);
			this.leftArm.zRot = Mth.lerp(state.cast, this.leftArm.zRot, -0.6F);
		}
	}
}
