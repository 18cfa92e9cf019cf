/*
 * Runs a Red Light, Green Light phase cycle on the instance's shared data. Setup starts on green
 * and schedules the first switch. Each tick flips the phase once remainingTicks falls to
 * switch_at. On red, each tick checks every participant in state 0 against a position recorded in
 * their playerData. That position is cleared at each switch to red so it is recorded afresh. The
 * goal is 0 and expiry counts as success, so only fail ends a player early.
 */
package net.telrelin.quest.impl;

import java.util.UUID;

import net.chaoscore.util.Nbt;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.Tier;
import net.telrelin.quest.QuestEvent;
import net.telrelin.util.ChaosText;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Red Light, Green Light: on red, players must stand still (moving more than
 * 0.2 blocks fails the quest); on green they may move freely. Surviving until
 * the timer runs out counts as success.
 */
public class RedLightQuest extends QuestEvent {
    /**
     * Ticks at the start of each red phase during which movement is recorded but not checked.
     */
    private static final int GRACE_TICKS = 10;

    public RedLightQuest(String path) {
        super(path, Tier.RARE, 60);
    }

    @Override
    protected int rollGoal(EventContext ctx) {
        return 0;
    }

    @Override
    protected boolean successOnExpire() {
        return true;
    }

    @Override
    protected void setup(EventInstance instance, EventContext ctx) {
        instance.data().putBoolean("red", false);
        // switch_at is measured against the remaining ticks, so the first switch to red comes 60
        // to 119 ticks after the start.
        instance.data().putInt("switch_at",
                instance.totalTicks() - (60 + ctx.random().nextInt(60)));
    }

    @Override
    public void tick(EventInstance instance, MinecraftServer server) {
        CompoundTag data = instance.data();
        boolean red = Nbt.getBoolean(data, "red", false);
        if (instance.remainingTicks() <= Nbt.getInt(data, "switch_at", 0)) {
            red = !red;
            data.putBoolean("red", red);
            data.putInt("red_ticks", 0);
            // Red lasts 40 to 79 ticks and green 60 to 119. The next switch is set that many ticks
            // further down the countdown.
            int length = red ? 40 + server.overworld().getRandom().nextInt(40)
                    : 60 + server.overworld().getRandom().nextInt(60);
            data.putInt("switch_at", instance.remainingTicks() - length);
            for (UUID uuid : instance.participants()) {
                // Dropping the stored position makes the grace logic below record a fresh one for
                // this red phase.
                if (red) playerData(instance, uuid).remove("x");
                ServerPlayer player = server.getPlayerList().getPlayer(uuid);
                if (player != null && state(instance, uuid) == 0) {
                    title(player, ChaosText.tr(red ? "telrelin.red_light.red" : "telrelin.red_light.green")
                            .withStyle(red ? ChatFormatting.RED : ChatFormatting.GREEN, ChatFormatting.BOLD),
                            ChaosText.tr("telrelin.red_light.hint"));
                }
            }
        }
        if (!red) return;

        // red_ticks is reset to 0 at every switch, so the first red tick reads 1.
        int redTicks = Nbt.getInt(data, "red_ticks", 0) + 1;
        data.putInt("red_ticks", redTicks);
        for (UUID uuid : instance.participants()) {
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            if (player == null || !player.isAlive() || state(instance, uuid) != 0) continue;
            CompoundTag p = playerData(instance, uuid);
            // Half a second of grace after the switch to red; positions are recorded until then,
            // or when a player is first seen later in this red phase.
            if (redTicks <= GRACE_TICKS || !p.contains("x")) {
                p.putDouble("x", player.getX());
                p.putDouble("y", player.getY());
                p.putDouble("z", player.getZ());
                continue;
            }
            double dx = player.getX() - Nbt.getDouble(p, "x", player.getX());
            double dy = player.getY() - Nbt.getDouble(p, "y", player.getY());
            double dz = player.getZ() - Nbt.getDouble(p, "z", player.getZ());
            // 0.04 is 0.2 squared, so the squared distance from the last recorded point can be
            // compared without a square root. Moving 0.15 along X and 0.15 along Z gives 0.045,
            // which fails.
            if (dx * dx + dy * dy + dz * dz > 0.04) fail(instance, player);
        }
    }
}
