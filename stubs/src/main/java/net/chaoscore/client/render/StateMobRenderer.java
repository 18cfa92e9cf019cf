// Stand-in for the chaoscore library: a mob renderer that draws a StateModel from a render state.
package net.chaoscore.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public abstract class StateMobRenderer<T extends Mob, S extends LivingRenderState, M extends StateModel<S>>
        extends EntityRenderer<T> {
    protected StateMobRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
    }

    public abstract S createRenderState();

    public void extractRenderState(T entity, S state, float partialTick) {
        state.ageInTicks = entity.tickCount + partialTick;
        // No walk animator here: the horizontal speed drives the limb swing (full at 0.25 blocks/tick).
        Vec3 motion = entity.getDeltaMovement();
        state.walkAnimationSpeed = Math.min(1f, (float) Math.sqrt(motion.x * motion.x + motion.z * motion.z) * 4f);
        state.walkAnimationPos = state.ageInTicks * state.walkAnimationSpeed;
        state.xRot = entity.getXRot();
        state.yRot = Mth.wrapDegrees(entity.getYHeadRot() - entity.yBodyRot);
        state.isBaby = entity.isBaby();
    }

    public abstract ResourceLocation getTextureLocation(S state);

    protected void scale(S state, PoseStack poseStack) {
    }
}
