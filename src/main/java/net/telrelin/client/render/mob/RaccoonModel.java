/*
 * Builds and poses a small quadruped mesh for a mob render state. createLayer names the parts, and
 * the constructor keeps the head, the tail and the four legs. setupAnim hands the head and legs to
 * MobModels helpers and swings the tail from age alone. The body, snout and ears get no per-frame
 * change of their own; the snout and ears ride on the head.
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

/** Quadruped: low body, four stubby legs, snout, and a tail. */
public class RaccoonModel extends StateModel<ChaosMobRenderState> {

	public static final ModelLayerLocation LAYER = new ModelLayerLocation(TelreLin.id("raccoon"), "main");

	private final ModelPart head;
	private final ModelPart tail;
	private final ModelPart frontRight;
	private final ModelPart frontLeft;
	private final ModelPart backRight;
	private final ModelPart backLeft;

	/**
	 * The six names looked up here must match names given to addOrReplaceChild in createLayer.
	 */
	public RaccoonModel(ModelPart root) {
		super(root);
		this.head = root.getChild("head");
		this.tail = root.getChild("tail");
		this.frontRight = root.getChild("front_right");
		this.frontLeft = root.getChild("front_left");
		this.backRight = root.getChild("back_right");
		this.backLeft = root.getChild("back_left");
	}

	public static LayerDefinition createLayer() {
		MeshDefinition data = new MeshDefinition();
		PartDefinition root = data.getRoot();

		// The snout and ears below are head children with zero pose, so they turn with the head.
		PartDefinition head = root.addOrReplaceChild("head",
				CubeListBuilder.create().texOffs(0, 0).addBox(-3.0F, -4.0F, -5.0F, 6.0F, 5.0F, 5.0F),
				PartPose.offset(0.0F, 18.0F, -4.0F));
		head.addOrReplaceChild("snout",
				CubeListBuilder.create().texOffs(22, 0).addBox(-1.5F, -1.5F, -7.0F, 3.0F, 2.0F, 2.0F),
				PartPose.ZERO);
		head.addOrReplaceChild("right_ear",
				CubeListBuilder.create().texOffs(32, 0).addBox(-3.0F, -6.0F, -3.0F, 2.0F, 2.0F, 1.0F),
				PartPose.ZERO);
		head.addOrReplaceChild("left_ear",
				CubeListBuilder.create().texOffs(32, 0).mirror().addBox(1.0F, -6.0F, -3.0F, 2.0F, 2.0F, 1.0F),
				PartPose.ZERO);

		root.addOrReplaceChild("body",
				CubeListBuilder.create().texOffs(0, 10).addBox(-3.0F, -2.5F, -5.0F, 6.0F, 5.0F, 10.0F),
				PartPose.offset(0.0F, 18.5F, 1.0F));

		// Pivot at the body's rear (body z 1 ± 5), tilted -0.6 radians about x; setupAnim sets
		// only yRot, so this tilt stays.
		root.addOrReplaceChild("tail",
				CubeListBuilder.create().texOffs(40, 0).addBox(-1.0F, -1.0F, 0.0F, 2.0F, 2.0F, 8.0F),
				PartPose.offsetAndRotation(0.0F, 17.0F, 6.0F, -0.6F, 0.0F, 0.0F));

		// Each leg pivots at y 21 with a box 3 tall, so its bottom sits at y 24; right legs are at
		// x -2 and left at +2, front at z -2.5 and back at 4.5.
		root.addOrReplaceChild("front_right",
				CubeListBuilder.create().texOffs(32, 10).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 3.0F, 2.0F),
				PartPose.offset(-2.0F, 21.0F, -2.5F));
		root.addOrReplaceChild("front_left",
				CubeListBuilder.create().texOffs(32, 10).mirror().addBox(-1.0F, 0.0F, -1.0F, 2.0F, 3.0F, 2.0F),
				PartPose.offset(2.0F, 21.0F, -2.5F));
		root.addOrReplaceChild("back_right",
				CubeListBuilder.create().texOffs(32, 10).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 3.0F, 2.0F),
				PartPose.offset(-2.0F, 21.0F, 4.5F));
		root.addOrReplaceChild("back_left",
				CubeListBuilder.create().texOffs(32, 10).mirror().addBox(-1.0F, 0.0F, -1.0F, 2.0F, 3.0F, 2.0F),
				PartPose.offset(2.0F, 21.0F, 4.5F));

		// UVs above must fit this 64 by 32 sheet.
		return LayerDefinition.create(data, 64, 32);
	}

	@Override
	public void setupAnim(ChaosMobRenderState state) {
		super.setupAnim(state);
		MobModels.look(state, this.head);
		// The back pair is passed left then right while the front pair is right then left, so
		// whatever walk does to its first leg goes to the front right and back left, and its
		// second leg to the front left and back right.
		MobModels.walk(state, this.frontRight, this.frontLeft, 1.2F);
		MobModels.walk(state, this.backLeft, this.backRight, 1.2F);
		// Uses only ageInTicks, so the tail moves the same whether or not the raccoon walks.
		this.tail.yRot = Mth.sin(state.ageInTicks * 0.2F) * 0.25F;
	}
}
