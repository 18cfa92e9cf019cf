/*
 * Per-frame duck render data: airborne flag and attack-swing progress.
 */
package net.telrelin.client.render.duck;

import net.chaoscore.client.render.LivingRenderState;

public class DuckRenderState extends LivingRenderState {
    public boolean flapping;
    public float attack;
}
