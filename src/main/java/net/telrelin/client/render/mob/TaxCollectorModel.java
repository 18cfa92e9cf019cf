/*
 * Extends the shared biped with a top hat on the head and a ledger on the left arm. In setupAnim
 * it replaces the left arm's walk pose with a fixed raised one, while the right arm keeps the walk
 * and strike from the base rig.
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

/** Biped in a top hat, holding a ledger open in the left hand. */
public class TaxCollectorModel extends HumanoidMobModel {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(TelreLin.id("tax_collector"), "main");

    public TaxCollectorModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = biped(false);
        PartDefinition root = mesh.getRoot();
        root.getChild("head").addOrReplaceChild("top_hat", CubeListBuilder.create().texOffs(0, 32)
                .addBox(-5f, -9f, -5f, 10f, 1f, 10f)
                .texOffs(0, 43).addBox(-3.5f, -16f, -3.5f, 7f, 7f, 7f), PartPose.ZERO);
        // Parented to the left arm and offset 10 down its 12-long box, so the ledger rests near
        // the hand.
        root.getChild("left_arm").addOrReplaceChild("ledger", CubeListBuilder.create().texOffs(28, 43)
                .addBox(-3f, 0f, -4f, 6f, 1f, 8f), PartPose.offset(1f, 10f, -2f));
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public void setupAnim(ChaosMobRenderState state) {
        super.setupAnim(state);
        // The ledger arm is held up in front and the head bows toward it.
        leftArm.xRot = -1.0f;
        leftArm.yRot = 0.3f;
        // Added rather than assigned, so the head still follows the look set by the base pose.
        head.xRot += 0.2f;
    }
}
