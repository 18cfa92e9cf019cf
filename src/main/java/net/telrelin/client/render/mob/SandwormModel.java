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

/**
 * Segmented worm: a chain of segments from a base to a snapping head
 * with four hinged jaws.
 */
public class SandwormModel extends StateModel<ChaosMobRenderState> {

	public static final ModelLayerLocation LAYER = new ModelLayerLocation(TelreLin.id("sandworm"), "main");

	private final ModelPart base;
	private final ModelPart middle;
	private final ModelPart neck;
	private final ModelPart head;
	/**
	 * Fixed at four, matching the loop bounds and the four rows of jawOffsets.
	 */
	private final ModelPart[] jaws = new ModelPart[4];

	/**
	 * Segments nest base, middle, neck, head, so each must be read from its parent rather than
	 * root.
	 */
	public SandwormModel(ModelPart root) {
		super(root);
		this.base = root.getChild("base");
		this.middle = base.getChild("middle");
		this.neck = middle.getChild("neck");
		this.head = neck.getChild("head");
		for (int i = 0; i < 4; i++) {
			jaws[i] = head.getChild("jaw" + i);
		}
	}

	public static LayerDefinition createLayer() {
		MeshDefinition data = new MeshDefinition();
		PartDefinition root = data.getRoot();

		PartDefinition base = root.addOrReplaceChild("base",
				CubeListBuilder.create().texOffs(0, 0).addBox(-7.0F, -12.0F, -7.0F, 14.0F, 12.0F, 14.0F),
				PartPose.offset(0.0F, 24.0F, 0.0F));
		// Each segment box spans y -12 to 0 from its pivot, and each child pivots at -12, the top
		// of its parent. Base covers y 12 to 24 from its pivot at 24.
		PartDefinition middle = base.addOrReplaceChild("middle",
				CubeListBuilder.create().texOffs(56, 0).addBox(-6.0F, -12.0F, -6.0F, 12.0F, 12.0F, 12.0F),
				PartPose.offset(0.0F, -12.0F, 0.0F));
		PartDefinition neck = middle.addOrReplaceChild("neck",
				CubeListBuilder.create().texOffs(56, 0).addBox(-6.0F, -12.0F, -6.0F, 12.0F, 12.0F, 12.0F),
				PartPose.offset(0.0F, -12.0F, 0.0F));
		PartDefinition head = neck.addOrReplaceChild("head",
				CubeListBuilder.create().texOffs(0, 26).addBox(-7.0F, -14.0F, -7.0F, 14.0F, 14.0F, 14.0F),
				PartPose.offset(0.0F, -12.0F, 0.0F));

		// Corner order: jaw0 (-x,-z), jaw1 (+x,-z), jaw2 (-x,+z), jaw3 (+x,+z). The signs in
		// setupAnim depend on this order.
		float[][] jawOffsets = {{-5.0F, -5.0F}, {5.0F, -5.0F}, {-5.0F, 5.0F}, {5.0F, 5.0F}};
		for (int i = 0; i < 4; i++) {
			head.addOrReplaceChild("jaw" + i,
					CubeListBuilder.create().texOffs(56, 26).addBox(-1.0F, -8.0F, -1.0F, 2.0F, 8.0F, 2.0F),
					PartPose.offset(jawOffsets[i][0], -14.0F, jawOffsets[i][1]));
		}
		return LayerDefinition.create(data, 128, 64);
	}

	@Override
	public void setupAnim(ChaosMobRenderState state) {
		super.setupAnim(state);
		// Phase shifts of 0, 0.8 and 1.6 on zRot make each segment lag the one below it.
		float wave = state.ageInTicks * 0.12F;
		this.base.zRot = Mth.sin(wave) * 0.05F;
		this.middle.zRot = Mth.sin(wave + 0.8F) * 0.10F;
		this.middle.xRot = Mth.cos(wave + 0.4F) * 0.06F;
		this.neck.zRot = Mth.sin(wave + 1.6F) * 0.12F;
		// The attack term is added only while attack is above 0.
		this.head.xRot = Mth.cos(wave + 1.2F) * 0.10F
				+ (state.attack > 0.0F ? -Mth.sin(state.attack * Mth.PI) * 0.5F : 0.0F);
		// 0.017453292F is π/180, and the extra 0.5 halves the turn: 40° gives about 0.349.
		this.head.yRot = state.yRot * 0.017453292F * 0.5F;

		float jawOpen = 0.35F + Mth.sin(state.ageInTicks * 0.3F) * 0.15F;
		// Signs follow each jaw's corner: -z jaws take -jawOpen on xRot and +z jaws
		// +jawOpen. On zRot, -x jaws take +jawOpen and +x jaws -jawOpen.
		this.jaws[0].xRot = -jawOpen; this.jaws[0].zRot = jawOpen;
		this.jaws[1].xRot = -jawOpen; this.jaws[1].zRot = -jawOpen;
		this.jaws[2].xRot = jawOpen; this.jaws[2].zRot = jawOpen;
		this.jaws[3].xRot = jawOpen; this.jaws[3].zRot = -jawOpen;
	}
}
