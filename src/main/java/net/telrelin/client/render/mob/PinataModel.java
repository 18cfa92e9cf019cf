/*
 * Builds and poses the pinata mesh on a 64x64 texture. createLayer nests the neck and head under
 * the body and adds four identical legs. setupAnim tilts the body from side to side over time and
 * walks the legs in diagonal pairs. Only the body and legs are kept as fields, because the neck
 * and head move with the body.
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

/** Paper donkey: box body, upright neck and head, four straight legs. Sways where it stands. */
public class PinataModel extends StateModel<ChaosMobRenderState> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(TelreLin.id("pinata"), "main");
    private final ModelPart body;
    private final ModelPart frontRight;
    private final ModelPart frontLeft;
    private final ModelPart backRight;
    private final ModelPart backLeft;

    public PinataModel(ModelPart root) {
        super(root);
        body = root.getChild("body");
        frontRight = root.getChild("front_right");
        frontLeft = root.getChild("front_left");
        backRight = root.getChild("back_right");
        backLeft = root.getChild("back_left");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The neck and head are children of the body, so the sway moves them too.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(0, 0)
                .addBox(-5f, -5f, -8f, 10f, 10f, 16f), PartPose.offset(0f, 9f, 0f));
        // The neck pivots near the top front of the body and rises 12. The head hangs from the
        // neck at y -10, with two ear boxes above it.
        PartDefinition neck = body.addOrReplaceChild("neck", CubeListBuilder.create().texOffs(0, 26)
                .addBox(-2.5f, -12f, -2.5f, 5f, 12f, 5f), PartPose.offset(0f, -3f, -6f));
        neck.addOrReplaceChild("head", CubeListBuilder.create().texOffs(20, 26)
                .addBox(-3f, -5f, -8f, 6f, 5f, 8f)
                .texOffs(48, 26).addBox(-2.5f, -9f, -1f, 2f, 4f, 1f)
                .texOffs(48, 26).addBox(0.5f, -9f, -1f, 2f, 4f, 1f), PartPose.offset(0f, -10f, 1f));
        // Legs run from the body's underside at y 14 down to the ground.
        CubeListBuilder leg = CubeListBuilder.create().texOffs(52, 0).addBox(-1.5f, 0f, -1.5f, 3f, 10f, 3f);
        // All four legs reuse one cube builder, so they share the same box and texture area. The
        // offsets of 3 and 5 either way place them under the corners of the body.
        root.addOrReplaceChild("front_right", leg, PartPose.offset(-3f, 14f, -5f));
        root.addOrReplaceChild("front_left", leg, PartPose.offset(3f, 14f, -5f));
        root.addOrReplaceChild("back_right", leg, PartPose.offset(-3f, 14f, 5f));
        root.addOrReplaceChild("back_left", leg, PartPose.offset(3f, 14f, 5f));
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public void setupAnim(ChaosMobRenderState state) {
        super.setupAnim(state);
        // The sway tilts at most 0.05 radians either way and repeats about every 63 ticks.
        body.zRot = Mth.sin(state.ageInTicks * 0.1f) * 0.05f;
        // Diagonal pairs step together.
        MobModels.walk(state, frontRight, frontLeft, 1.0f);
        // The back pair is passed left first, the reverse of the front pair, which pairs front
        // right with back left.
        MobModels.walk(state, backLeft, backRight, 1.0f);
    }
}
