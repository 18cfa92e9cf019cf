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

/** Slim biped with long pointed ears and a hooked nose. Also drawn for the chip thief. */
public class GoblinModel extends HumanoidMobModel {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(TelreLin.id("goblin"), "main");
    private final ModelPart rightEar;
    private final ModelPart leftEar;

    public GoblinModel(ModelPart root) {
        super(root);
        rightEar = head.getChild("right_ear");
        leftEar = head.getChild("left_ear");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = biped(true);
        PartDefinition head = mesh.getRoot().getChild("head");
        // Flat ears pivot at the sides of the head and point outward and back.
        head.addOrReplaceChild("right_ear", CubeListBuilder.create().texOffs(0, 32)
                .addBox(-6f, -2f, 0f, 6f, 3f, 0f), PartPose.offsetAndRotation(-4f, -5f, 0f, 0f, 0.4f, 0f));
        head.addOrReplaceChild("left_ear", CubeListBuilder.create().texOffs(0, 32).mirror()
                .addBox(0f, -2f, 0f, 6f, 3f, 0f), PartPose.offsetAndRotation(4f, -5f, 0f, 0f, -0.4f, 0f));
        head.addOrReplaceChild("nose", CubeListBuilder.create().texOffs(12, 32)
                .addBox(-1f, -4f, -6f, 2f, 3f, 2f), PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public void setupAnim(ChaosMobRenderState state) {
        super.setupAnim(state);
        // The ears twitch in turn around their baked angle.
        rightEar.zRot = Mth.sin(state.ageInTicks * 0.2f) * 0.1f;
        leftEar.zRot = -Mth.sin(state.ageInTicks * 0.2f + 1f) * 0.1f;
    }
}
