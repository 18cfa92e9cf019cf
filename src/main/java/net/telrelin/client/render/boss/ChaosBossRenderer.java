/*
 * Draws any ChaosBoss with a supplied model, one fixed texture and a uniform scale. Each frame it
 * copies the boss's phase, cast progress and attack swing into a ChaosBossRenderState, which the
 * boss models' setupAnim then reads.
 */
package net.telrelin.client.render.boss;

import com.mojang.blaze3d.vertex.PoseStack;

import net.chaoscore.client.render.StateMobRenderer;
import net.chaoscore.client.render.StateModel;
import net.telrelin.TelreLin;
import net.telrelin.entity.boss.ChaosBoss;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

public class ChaosBossRenderer<T extends ChaosBoss>
        extends StateMobRenderer<T, ChaosBossRenderState, StateModel<ChaosBossRenderState>> {
    private final ResourceLocation texture;
    private final float scale;
    private final boolean glowing;

    public ChaosBossRenderer(EntityRendererProvider.Context context, StateModel<ChaosBossRenderState> model,
                             String name, float shadow, float scale, boolean glowing) {
        // The shadow radius grows with the model, e.g. 0.5 × 1.25 = 0.625.
        super(context, model, shadow * scale);
        this.texture = TelreLin.id("textures/entity/boss/" + name + ".png");
        this.scale = scale;
        this.glowing = glowing;
    }

    @Override public ChaosBossRenderState createRenderState() { return new ChaosBossRenderState(); }

    @Override
    public void extractRenderState(T boss, ChaosBossRenderState state, float partialTick) {
        super.extractRenderState(boss, state, partialTick);
        state.phase = boss.phase();
        // Computes (castTicks − partialTick + 1) / 8, capped at 1: castTicks 4 at partialTick 0.5
        // gives 0.5625, castTicks 8 or more gives 1, and castTicks 0 forces 0.
        state.cast = boss.castTicks() > 0 ? Math.min(1F, (boss.castTicks() - partialTick + 1F) / 8F) : 0F;
        state.attack = boss.getAttackAnim(partialTick);
    }

    @Override public ResourceLocation getTextureLocation(ChaosBossRenderState state) { return texture; }

    @Override protected void scale(ChaosBossRenderState state, PoseStack poseStack) {
        poseStack.scale(scale, scale, scale);
    }

    @Override protected int getBlockLightLevel(T boss, BlockPos pos) {
        // Glowing bosses report block light 15, the top of the range, whatever the light at their
        // position.
        return glowing ? 15 : super.getBlockLightLevel(boss, pos);
    }
}
