/*
 * Renders a duck from a render state filled from the entity each frame, with one fixed texture and
 * a 0.3 shadow radius passed to the base renderer.
 */
package net.telrelin.client.render.duck;

import net.chaoscore.client.render.StateMobRenderer;
import net.telrelin.TelreLin;
import net.telrelin.entity.duck.DuckEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class DuckRenderer extends StateMobRenderer<DuckEntity, DuckRenderState, DuckModel> {
    private static final ResourceLocation TEXTURE = TelreLin.id("textures/entity/duck.png");

    public DuckRenderer(EntityRendererProvider.Context context) {
        super(context, new DuckModel(context.bakeLayer(DuckModel.LAYER)), 0.3f);
    }

    @Override
    public DuckRenderState createRenderState() {
        return new DuckRenderState();
    }

    @Override
    public void extractRenderState(DuckEntity duck, DuckRenderState state, float partialTick) {
        super.extractRenderState(duck, state, partialTick);
        // Flapping is true whenever the duck is off the ground, and, unlike the mallard, being in
        // water does not suppress it.
        state.flapping = !duck.onGround();
        // Attack progress is sampled at the partial tick so the swing interpolates between game
        // ticks.
        state.attack = duck.getAttackAnim(partialTick);
    }

    @Override
    public ResourceLocation getTextureLocation(DuckRenderState state) {
        return TEXTURE;
    }
}
