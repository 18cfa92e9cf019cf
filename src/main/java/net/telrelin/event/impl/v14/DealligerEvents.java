package net.telrelin.event.impl.v14;

import java.util.Set;

import net.telrelin.entity.dealliger.DealligerSpawner;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventRegistry;
import net.telrelin.event.Polarity;
import net.telrelin.event.Tier;
import net.telrelin.event.impl.basic.PlayerActionEvent;
import net.telrelin.util.ChaosText;
import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerPlayer;

/** Dealliger events — currently the "visit" that spawns a Dealliger. */
public final class DealligerEvents {

    private DealligerEvents() {}

    public static void register() {
        // Instant: spawns a Dealliger near the player and announces it if it appeared.
        EventRegistry.register(new PlayerActionEvent("dealliger_visit", Tier.RARE, Polarity.POSITIVE, Set.of(),
                (player, ctx) -> {
                    // spawnNear can return null. The message is only sent when a Dealliger
                    // actually spawned; otherwise the event does nothing visible.
                    if (DealligerSpawner.spawnNear(player, ctx.random()) != null) {
                        player.sendSystemMessage(ChaosText.tr("telrelin.dealliger.arrived")
                                .withStyle(ChatFormatting.GOLD));
                    }
                }));
    }
}
