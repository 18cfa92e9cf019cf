/*
 * Per-frame data for the mob models; extraScale defaults to 1, which leaves scaling unchanged.
 */
package net.telrelin.client.render.mob;

import net.chaoscore.client.render.LivingRenderState;

public class ChaosMobRenderState extends LivingRenderState {
    public float attack;
    public boolean flying;
    public int variant;
    public boolean sitting;
    public int face = 1;
    public float extraScale = 1f;
}
