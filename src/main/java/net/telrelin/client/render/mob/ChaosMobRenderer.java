/*
 * Generic renderer for mobs drawn with a state-based model, set up with a size factor and a list
 * of texture names. Each frame it copies attack progress, airborne, variant and sitting data into
 * the state. It then picks a texture by variant and scales the pose by the size factor times the
 * state's extra scale.
 */
package net.telrelin.client.render.mob;

import com.mojang.blaze3d.vertex.PoseStack;

import net.chaoscore.client.render.StateMobRenderer;
import net.chaoscore.client.render.StateModel;
import net.telrelin.TelreLin;
import net.telrelin.entity.dealliger.DealligerEntity;
import net.telrelin.entity.mob.ButterflyEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;

public class ChaosMobRenderer<T extends Mob> extends StateMobRenderer<T, ChaosMobRenderState, StateModel<ChaosMobRenderState>> {
    private final ResourceLocation[] textures;
    private final float scale;

    public ChaosMobRenderer(EntityRendererProvider.Context context, StateModel<ChaosMobRenderState> model, float shadow, float scale, String... textures) {
        // The shadow grows with the model, e.g. shadow 0.5 at scale 2 gives 1.0.
        super(context, model, shadow * scale);
        this.scale = scale;
        this.textures = new ResourceLocation[textures.length];
        // Each name becomes a .png path under textures/entity/mob/, and array order is variant
        // order.
        for (int i = 0; i < textures.length; i++)
            this.textures[i] = TelreLin.id("textures/entity/mob/" + textures[i] + ".png");
    }

    @Override
    public ChaosMobRenderState createRenderState() {
        return new ChaosMobRenderState();
    }

    @Override
    public void extractRenderState(T mob, ChaosMobRenderState state, float partialTick) {
        super.extractRenderState(mob, state, partialTick);
        state.attack = mob.getAttackAnim(partialTick);
        state.flying = !mob.onGround();
        // Butterflies use their own variant, dealligers 0, tame tamables 1, everything else 0.
        state.variant = mob instanceof ButterflyEntity butterfly ? butterfly.variant()
                : mob instanceof DealligerEntity ? 0
                : mob instanceof TamableAnimal tamable && tamable.isTame() ? 1 : 0;
        state.sitting = mob instanceof TamableAnimal tamable && tamable.isInSittingPose();
        state.extraScale = 1f;
    }

    @Override
    public ResourceLocation getTextureLocation(ChaosMobRenderState state) {
        // Variants past the end clamp to the last texture, e.g. variant 5 with two textures uses
        // index 1.
        return textures[Math.min(state.variant, textures.length - 1)];
    }

    @Override
    protected void scale(ChaosMobRenderState state, PoseStack poseStack) {
        poseStack.scale(scale * state.extraScale, scale * state.extraScale, scale * state.extraScale);
    }
}
