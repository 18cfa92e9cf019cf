/*
 * Shapes a yeti on a biped mesh and offsets the humanoid pose each frame. createLayer starts from
 * biped(false), replaces both arms by name with longer two-box arms, adds mirrored horns to the
 * head and a fur block to the body, and bakes at 64x64. setupAnim lets the parent pose everything
 * first, then adjusts the inherited body, head and arm parts.
 */
package net.telrelin.client.render.mob;

import net.telrelin.TelreLin;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

public class YetiModel extends HumanoidMobModel {
	public static final ModelLayerLocation LAYER = new ModelLayerLocation(TelreLin.id("yeti"), "main");

	public YetiModel(ModelPart root) {
		super(root);
	}

	public static LayerDefinition createLayer() {
		MeshDefinition mesh = biped(false);
		PartDefinition root = mesh.getRoot();
		// Brazos largos
		root.addOrReplaceChild("right_arm", CubeListBuilder.create()
				.texOffs(40, 16).addBox(-3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F)
				.texOffs(48, 32).addBox(-3.0F, 10.0F, -2.0F, 4.0F, 3.0F, 4.0F),
				PartPose.offset(-5.0F, 2.0F, 0.0F));
		// mirror() before each box mirrors it, so the left arm reuses the right arm's UV
		// regions at (40,16) and (48,32).
		root.addOrReplaceChild("left_arm", CubeListBuilder.create()
				.texOffs(40, 16).mirror().addBox(-1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F)
				.texOffs(48, 32).mirror().addBox(-1.0F, 10.0F, -2.0F, 4.0F, 3.0F, 4.0F),
				PartPose.offset(5.0F, 2.0F, 0.0F));
		// Cuernos cortos en la cabeza
		PartDefinition head = root.getChild("head");
		// Zero-pose children placed by box coordinates, so the horns turn with the head; the left
		// one mirrors the same UV at x 3..5.
		head.addOrReplaceChild("right_horn", CubeListBuilder.create()
				.texOffs(0, 32).addBox(-5.0F, -10.0F, -1.0F, 2.0F, 3.0F, 2.0F), PartPose.ZERO);
		head.addOrReplaceChild("left_horn", CubeListBuilder.create()
				.texOffs(0, 32).mirror().addBox(3.0F, -10.0F, -1.0F, 2.0F, 3.0F, 2.0F), PartPose.ZERO);
		// Manto de pelaje en el pecho
		root.getChild("body").addOrReplaceChild("fur", CubeListBuilder.create()
				.texOffs(16, 32).addBox(-4.5F, 0.0F, -2.5F, 9.0F, 4.0F, 5.0F), PartPose.ZERO);
		return LayerDefinition.create(mesh, 64, 64);
	}

	@Override
	public void setupAnim(ChaosMobRenderState state) {
		super.setupAnim(state);
		// Body and head are assigned, overriding the parent each frame, while the arms below are
		// shifted with += and -= so the parent's swing is kept.
		this.body.xRot = 0.15F;
		this.head.y = 0.5F;
		this.rightArm.zRot += 0.1F;
		this.leftArm.zRot -= 0.1F;
		// Vaivén lento del brazo derecho
		this.rightArm.xRot -= 0.1F + Mth.sin(state.ageInTicks * 0.05F) * 0.05F;
		// A fixed 0.1 matches the right arm's average.
		this.leftArm.xRot -= 0.1F;
	}
}
