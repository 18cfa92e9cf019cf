/*
 * Per-frame boss values beyond the living state: fight phase, cast progress, attack swing.
 */
package net.telrelin.client.render.boss;

import net.chaoscore.client.render.LivingRenderState;

public class ChaosBossRenderState extends LivingRenderState {
    public int phase = 1;
    public float cast;
    public float attack;
}
