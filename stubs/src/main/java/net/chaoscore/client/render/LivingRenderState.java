// Stand-in for the chaoscore library: the per-frame state of a living entity that models read.
package net.chaoscore.client.render;

public class LivingRenderState {
    public float ageInTicks;
    public float walkAnimationPos;
    public float walkAnimationSpeed;
    /** Head pitch, and head yaw relative to the body, in degrees. */
    public float xRot;
    public float yRot;
    public boolean isBaby;
}
