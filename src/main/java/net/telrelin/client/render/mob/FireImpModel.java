/*
 * Defines a horned, tailed humanoid mesh on top of the shared biped rig from HumanoidMobModel,
 * adding horns to the head and a tail to the body; the model itself only forwards the root to its
 * parent.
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

/** Bipedal demon with horns and a tail; still humanoid-animated. */
public class FireImpModel extends HumanoidMobModel {

	public static final ModelLayerLocation LAYER = new ModelLayerLocation(TelreLin.id("fire_imp"), "main");

	public FireImpModel(ModelPart root) {
		super(root);
	}

	/**
	 * Extends the rig from HumanoidMobModel.biped(true); "head" and "body" must exist there. With
	 * no setupAnim override, all animation comes from HumanoidMobModel.
	 */
	public static LayerDefinition createLayer() {
		MeshDefinition data = HumanoidMobModel.biped(true);
		PartDefinition root = data.getRoot();
		PartDefinition head = root.getChild("head");

		// The horns are head children with zero pose, so they turn with the head.
		head.addOrReplaceChild("right_horn",
				CubeListBuilder.create().texOffs(0, 32).addBox(-4.0F, -11.0F, -1.0F, 2.0F, 3.0F, 2.0F),
				PartPose.ZERO);
		head.addOrReplaceChild("left_horn",
				CubeListBuilder.create().texOffs(0, 32).mirror().addBox(2.0F, -11.0F, -1.0F, 2.0F, 3.0F, 2.0F),
				PartPose.ZERO);

		// The tail hangs off the body's back, tilted -0.5 radians about x, and follows the body.
		root.getChild("body").addOrReplaceChild("tail",
				CubeListBuilder.create().texOffs(8, 32).addBox(-0.5F, 0.0F, 0.0F, 1.0F, 1.0F, 7.0F),
				PartPose.offsetAndRotation(0.0F, 10.0F, 2.0F, -0.5F, 0.0F, 0.0F));

		// The horn and tail UVs start at v 32, inside this 64 by 64 texture.
		return LayerDefinition.create(data, 64, 64);
	}
}
