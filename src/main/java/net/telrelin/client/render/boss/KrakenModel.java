/*
 * Builds and animates a kraken: a mantle cube over eight two-segment tentacles spaced 45° apart on
 * a circle of radius 8. The constructor finds parts by the names createLayer gives them. setupAnim
 * bobs the mantle, waves each tentacle with its own phase offset, raises all of them while
 * casting, and whips tentacle 0 and its two neighbours on attack.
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

/** Mantle plus eight swaying two-part tentacles arranged in a ring. */
public class KrakenModel extends StateModel<ChaosBossRenderState> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(TelreLin.id("kraken"), "main");
    private final ModelPart mantle;
    /**
     * Index i in both arrays is the same ring position, with tips[i] the child of tentacles[i].
     */
    private final ModelPart[] tentacles = new ModelPart[8];
    private final ModelPart[] tips = new ModelPart[8];

    public KrakenModel(ModelPart root) {
        super(root);
        mantle = root.getChild("mantle");
        for (int i = 0; i < 8; i++) {
            tentacles[i] = root.getChild("tentacle" + i);
            tips[i] = tentacles[i].getChild("tip");
        }
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        root.addOrReplaceChild("mantle", CubeListBuilder.create().texOffs(0, 0)
                        .addBox(-10.0F, -22.0F, -10.0F, 20.0F, 22.0F, 20.0F),
                PartPose.offset(0.0F, 12.0F, 0.0F));

        for (int i = 0; i < 8; i++) {
            // Angle is i × 45°: i = 2 gives π/2, so x = 8 and z = 0, and the same angle becomes
            // the tentacle's yaw.
            float radians = (float) (Math.PI * 2 * i / 8);
            float x = Mth.sin(radians) * 8.0F;
            float z = Mth.cos(radians) * 8.0F;
            PartDefinition tentacle = root.addOrReplaceChild("tentacle" + i,
                    CubeListBuilder.create().texOffs(80, 0).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 14.0F, 4.0F),
                    PartPose.offsetAndRotation(x, 10.0F, z, 0.0F, radians, 0.0F));
            tentacle.addOrReplaceChild("tip", CubeListBuilder.create().texOffs(96, 0)
                            .addBox(-1.5F, 0.0F, -1.5F, 3.0F, 12.0F, 3.0F),
                    PartPose.offset(0.0F, 13.0F, 0.0F));
        }
        return LayerDefinition.create(mesh, 128, 64);
    }

    @Override
    public void setupAnim(ChaosBossRenderState state) {
        super.setupAnim(state);
        float t = state.ageInTicks * 0.1F;
        mantle.xRot = Mth.sin(t * 0.5F) * 0.05F;
        // Bobs ±0.8 around 12, the mantle's offset in createLayer.
        mantle.y = 12.0F + Mth.sin(t) * 0.8F;

        for (int i = 0; i < 8; i++) {
            float wave = Mth.sin(t + i * 0.8F);
            // A full cast of 1 adds 1.2 radians to every tentacle's tilt.
            float lift = state.cast > 0 ? state.cast * 1.2F : 0F;
            tentacles[i].xRot = 0.9F + wave * 0.25F + lift;
            tips[i].xRot = 0.6F + Mth.sin(t * 1.3F + i) * 0.35F;
        }
        if (state.attack > 0) {
            // sin(attack × π) peaks at attack 0.5, pulling tentacle 0 back by 1.6 radians and
            // neighbours 1 and 7 by 1.2; the -= does not build up across frames because xRot was
            // reassigned just above.
            float swing = Mth.sin(state.attack * (float) Math.PI);
            tentacles[0].xRot -= swing * 1.6F;
            tentacles[1].xRot -= swing * 1.2F;
            tentacles[7].xRot -= swing * 1.2F;
        }
    }
}
