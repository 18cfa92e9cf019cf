/*
 * Renders a mallard with the shared duck model, baked from the mallard layer, and a fixed texture,
 * filling the same duck render state as the plain duck renderer.
 */
package net.telrelin.client.render.duck;

import com.mojang.blaze3d.vertex.PoseStack;

import net.chaoscore.client.render.StateMobRenderer;
import net.telrelin.TelreLin;
import net.telrelin.entity.duck.MallardEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class MallardRenderer extends StateMobRenderer<MallardEntity, DuckRenderState, DuckModel> {
    private static final ResourceLocation TEXTURE = TelreLin.id("textures/entity/mallard.png");

    public MallardRenderer(EntityRendererProvider.Context context) {
        super(context, new DuckModel(context.bakeLayer(DuckModel.MALLARD_LAYER)), 0.3f);
    }

    @Override
    public DuckRenderState createRenderState() {
        return new DuckRenderState();
    }

    @Override
    public void extractRenderState(MallardEntity duck, DuckRenderState state, float partialTick) {
        super.extractRenderState(duck, state, partialTick);
        // Flapping needs the mallard both off the ground and out of water, so a floating mallard
        // keeps its wings still.
        state.flapping = !duck.onGround() && !duck.isInWater();
        // Attack is pinned to zero, so mallards never get a swing pose.
        state.attack = 0f;
    }

    @Override
    protected void scale(DuckRenderState state, PoseStack poseStack) {
        // Babies are drawn at half size on every axis, and adults are left unscaled.
        if (state.isBaby) poseStack.scale(0.5f, 0.5f, 0.5f);
    }

    @Override
    public ResourceLocation getTextureLocation(DuckRenderState state) {
        return TEXTURE;
    }
}
