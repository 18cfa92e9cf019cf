/*
 * Builds and animates a small hanging lantern model. createLayer defines a 6x8x6 lantern box with
 * a 2x2x2 flame child on a 32x32 texture, and the constructor looks up the "lantern" part from the
 * baked root. After the parent's animation, setupAnim sets a slow sway on the lantern each frame.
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

public class SkyLanternModel extends StateModel<ChaosMobRenderState> {
	public static final ModelLayerLocation LAYER = new ModelLayerLocation(TelreLin.id("sky_lantern"), "main");

	private final ModelPart lantern;

	public SkyLanternModel(ModelPart root) {
		super(root);
		this.lantern = root.getChild("lantern");
	}

	public static LayerDefinition createLayer() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();
		// The box spans y -8 to 0 from a pivot at y 24, so rotations swing it about its bottom
		// face.
		PartDefinition lantern = root.addOrReplaceChild("lantern", CubeListBuilder.create()
				.texOffs(0, 0).addBox(-3.0F, -8.0F, -3.0F, 6.0F, 8.0F, 6.0F), PartPose.offset(0.0F, 24.0F, 0.0F));
		// With a zero pose the flame is centred on the lantern's pivot and inherits its sway.
		lantern.addOrReplaceChild("flame", CubeListBuilder.create()
				.texOffs(0, 14).addBox(-1.0F, -1.0F, -1.0F, 2.0F, 2.0F, 2.0F), PartPose.ZERO);
		return LayerDefinition.create(mesh, 32, 32);
	}

	@Override
	public void setupAnim(ChaosMobRenderState state) {
		super.setupAnim(state);
		// Vaivén suave de la linterna
		this.lantern.zRot = Mth.sin(state.ageInTicks * 0.05F) * 0.08F;
		// Plain assignment overrides whatever the parent set. The unequal rates (0.05 vs 0.04)
		// keep the two axes out of step, each within ±0.08 rad; at tick 0 zRot is 0 and xRot is
		// 0.08.
		this.lantern.xRot = Mth.cos(state.ageInTicks * 0.04F) * 0.08F;
	}
}
