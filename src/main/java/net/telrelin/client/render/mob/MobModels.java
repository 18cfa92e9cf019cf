package net.telrelin.client.render.mob;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/**
 * Shared pose helpers for the mob models, which swing a limb pair in opposite phase and turn a
 * head to the look angles.
 */
final class MobModels {
    private MobModels() {}

    static void walk(ChaosMobRenderState state, ModelPart right, ModelPart left, float amount) {
        right.xRot = Mth.cos(state.walkAnimationPos * 0.6662f) * amount * state.walkAnimationSpeed;
        left.xRot = Mth.cos(state.walkAnimationPos * 0.6662f + Mth.PI) * amount * state.walkAnimationSpeed;
    }

    static void look(ChaosMobRenderState state, ModelPart head) {
        // Look angles arrive in degrees and are converted to radians.
        head.yRot = state.yRot * (Mth.PI / 180f);
        head.xRot = state.xRot * (Mth.PI / 180f);
    }
}
