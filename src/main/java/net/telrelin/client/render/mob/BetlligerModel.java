/*
 * Extends HumanoidMobModel by adding a snout to the head and a swaying tail to the body of the
 * mesh that biped(false) returns. setupAnim runs the inherited pose first and then sets only the
 * tail's yaw.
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

/** The dealliger: an upright alligator dealer with a long snout and a tail. */
public class BetlligerModel extends HumanoidMobModel {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(TelreLin.id("dealliger"), "main");
    private final ModelPart tail;

    public BetlligerModel(ModelPart root) {
        super(root);
        // The tail is looked up under body, so it follows the body's motion; createLayer must add
        // it there for this lookup to succeed.
        tail = body.getChild("tail");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = biped(false);
        PartDefinition root = mesh.getRoot();
        // The snout hangs from the head part, so it turns with the head, and its box reaches
        // forward to z -11.
        root.getChild("head").addOrReplaceChild("snout", CubeListBuilder.create().texOffs(0, 32)
                .addBox(-3f, -4f, -11f, 6f, 3f, 7f), PartPose.ZERO);
        // Hangs from the lower back and drags behind.
        root.getChild("body").addOrReplaceChild("tail", CubeListBuilder.create().texOffs(26, 32)
                .addBox(-2f, -2f, 0f, 4f, 4f, 12f), PartPose.offsetAndRotation(0f, 10f, 2f, -0.6f, 0f, 0f));
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public void setupAnim(ChaosMobRenderState state) {
        super.setupAnim(state);
        // Swings ±0.3 radians side to side, about once every 63 ticks (2π / 0.1); the tail's pitch
        // is not touched here.
        tail.yRot = Mth.sin(state.ageInTicks * 0.1f) * 0.3f;
    }
}
