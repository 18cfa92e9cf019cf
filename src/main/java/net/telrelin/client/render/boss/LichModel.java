/*
 * Builds and animates the lich. Every part hangs under an empty floating root, so moving that root
 * bobs the whole figure, while the head follows the look angles and the arms sway. setupAnim
 * applies idle motion first, then the attack swing on the right arm, then the cast pose, which
 * blends both arms toward -2.6 radians and so can override the swing.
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

/** Floating robed figure with a crowned head and a staff in the right hand. */
public class LichModel extends StateModel<ChaosBossRenderState> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(TelreLin.id("lich"), "main");
    private final ModelPart floating;
    private final ModelPart head;
    private final ModelPart rightArm;
    private final ModelPart leftArm;

    public LichModel(ModelPart root) {
        super(root);
        floating = root.getChild("floating");
        head = floating.getChild("head");
        rightArm = floating.getChild("right_arm");
        leftArm = floating.getChild("left_arm");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        // The root has no cubes of its own and only carries the other parts.
        PartDefinition floating = mesh.getRoot().addOrReplaceChild("floating", CubeListBuilder.create(),
                PartPose.ZERO);

        // Robe
        floating.addOrReplaceChild("robe", CubeListBuilder.create().texOffs(0, 16)
                        .addBox(-5.0F, 0.0F, -3.0F, 10.0F, 20.0F, 6.0F),
                PartPose.offset(0.0F, 4.0F, 0.0F));
        // Head with crown
        PartDefinition head = floating.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0)
                        .addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F),
                PartPose.offset(0.0F, 4.0F, 0.0F));
        // As the head's child the crown turns with it; its box spans -10 to -8, just above the
        // head's top at -8.
        head.addOrReplaceChild("crown", CubeListBuilder.create().texOffs(32, 0)
                .addBox(-4.0F, -10.0F, -4.0F, 8.0F, 2.0F, 8.0F), PartPose.ZERO);
        // Right arm holds the staff
        PartDefinition rightArm = floating.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(32, 16)
                        .addBox(-2.0F, -1.0F, -1.5F, 3.0F, 14.0F, 3.0F),
                PartPose.offset(-6.5F, 5.0F, 0.0F));
        // The staff hangs near the hand end of the 14-long arm, tilted 0.3 radians; the orb below
        // caps it at -19 to -16, above the staff's top at -16.
        PartDefinition staff = rightArm.addOrReplaceChild("staff", CubeListBuilder.create().texOffs(44, 16)
                        .addBox(-0.5F, -16.0F, -0.5F, 1.0F, 22.0F, 1.0F),
                PartPose.offsetAndRotation(-0.5F, 12.0F, 0.0F, 0.3F, 0.0F, 0.0F));
        staff.addOrReplaceChild("orb", CubeListBuilder.create().texOffs(48, 16)
                .addBox(-1.5F, -19.0F, -1.5F, 3.0F, 3.0F, 3.0F), PartPose.ZERO);
        // mirror() reuses the right arm's texture area flipped, and the box is shifted one unit
        // the other way to suit the opposite side.
        floating.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(32, 16).mirror()
                        .addBox(-1.0F, -1.0F, -1.5F, 3.0F, 14.0F, 3.0F),
                PartPose.offset(6.5F, 5.0F, 0.0F));
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public void setupAnim(ChaosBossRenderState state) {
        super.setupAnim(state);
        float age = state.ageInTicks;
        // Moves the root by a 1.5-unit sine from the y it has after super.setupAnim, biased 2
        // units up, since negative y is up in model space.
        floating.y = floating.y + Mth.sin(age * 0.1F) * 1.5F - 2.0F;
        // The state's look angles are in degrees, while ModelPart rotations are in radians.
        head.yRot = state.yRot * ((float) Math.PI / 180F);
        head.xRot = state.xRot * ((float) Math.PI / 180F);
        rightArm.xRot = -0.3F + Mth.sin(age * 0.08F) * 0.05F;
        leftArm.xRot = Mth.sin(age * 0.08F + 1.0F) * 0.1F;
        leftArm.zRot = -0.1F;
        if (state.attack > 0) {
            rightArm.xRot -= Mth.sin(state.attack * (float) Math.PI) * 1.4F;
        }
        if (state.cast > 0) {
            // At cast 0.5 an arm at -0.3 moves to -1.45; at cast 1 both arms reach -2.6 whatever
            // their idle or attack value was.
            rightArm.xRot = Mth.lerp(state.cast, rightArm.xRot, -2.6F);
            leftArm.xRot = Mth.lerp(state.cast, leftArm.xRot, -2.6F);
            // A full cast adds -0.3, so leftArm.zRot ends at -0.4.
            leftArm.zRot -= state.cast * 0.3F;
        }
    }
}
