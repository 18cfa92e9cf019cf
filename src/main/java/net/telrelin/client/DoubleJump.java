/*
 * Lets the player jump a second time in mid-air while wearing cloud boots or while the double_jump
 * event is active. It relies on tick being called once per client tick, because the static fields
 * carry the state between calls: whether jump was held on the last tick, whether the extra jump is
 * spent, and how many ticks the player has been airborne.
 */
package net.telrelin.client;

import net.telrelin.item.ChaosItems;
import net.telrelin.network.DoubleJumpPayload;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Klientseitiger Double Jump: ein erneuter Sprung in der Luft löst einen zweiten
 * Sprung aus, wenn die Wolkenstiefel getragen werden oder das Event aktiv ist.
 */
public final class DoubleJump {

    private static boolean jumpWasDown;
    private static boolean used;
    private static int airTicks;

    private DoubleJump() {}

    public static void tick(Minecraft mc) {
        LocalPlayer p = mc.player;
        if (p == null || mc.isPaused()) return;

        boolean downNow = mc.options.keyJump.isDown();
        // Only the tick on which the key goes from up to down counts, so holding jump never fires
        // a second jump.
        boolean pressed = downNow && !jumpWasDown;
        jumpWasDown = downNow;

        // Ground, water or a climbable block restore the extra jump and restart the air counter.
        if (p.onGround() || p.isInWater() || p.onClimbable()) {
            used = false;
            airTicks = 0;
            return;
        }
        airTicks++;
        // airTicks is incremented first, so presses during the first two airborne ticks are
        // ignored.
        if (!pressed || used || airTicks < 3) return;
        if (p.getAbilities().flying || p.getAbilities().mayfly) return;
        if (p.isPassenger() || p.isFallFlying()) return;

        boolean hasBoots = p.getItemBySlot(EquipmentSlot.FEET).is(ChaosItems.CLOUD_BOOTS);
        if (!hasBoots && !ClientState.isActive("telrelin:double_jump")) return;

        used = true;
        Vec3 m = p.getDeltaMovement();
        // The vertical speed is replaced outright with 0.6, whatever the current fall speed, while
        // horizontal motion is kept.
        p.setDeltaMovement(m.x, 0.6D, m.z);
        p.resetFallDistance();
        // The server is only notified when the connection accepts this payload type; the jump
        // itself happens locally either way.
        if (ClientNet.canSend(DoubleJumpPayload.TYPE)) {
            PacketDistributor.sendToServer(DoubleJumpPayload.INSTANCE);
        }
    }
}
