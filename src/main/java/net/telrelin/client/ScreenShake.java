/*
 * Jolts the camera every tick while ClientState.shakeTicks is positive, jittering yaw twice as far
 * as pitch.
 */
package net.telrelin.client;

import java.util.Random;

import net.minecraft.client.Minecraft;

/** Klientseitiges Screen Shaking: kleine zufällige Kamera-Impulse. */
public final class ScreenShake {

    private static final Random RANDOM = new Random();

    private ScreenShake() {}

    public static void tick(Minecraft mc) {
        if (ClientState.shakeTicks <= 0 || mc.player == null || mc.isPaused()) return;
        // Strength fades linearly over the last 20 ticks: with 10 ticks left it is half the
        // intensity.
        float strength = ClientState.shakeIntensity * Math.min(1.0f, ClientState.shakeTicks / 20.0f);
        mc.player.setYRot(mc.player.getYRot() + (RANDOM.nextFloat() - 0.5f) * strength * 2.0f);
        // Pitch is clamped to ±90 so the jitter never flips the view.
        mc.player.setXRot(Math.clamp(mc.player.getXRot() + (RANDOM.nextFloat() - 0.5f) * strength, -90.0f, 90.0f));
    }
}
