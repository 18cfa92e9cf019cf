/*
 * Gives each living target one random mythic item, shows its name to that player as a gold title
 * and announces the gift to the whole server; the title helper is shared with DeathArenaEvent.
 */
package net.telrelin.event.impl.mythic;

import java.util.Set;

import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventType;
import net.telrelin.event.Polarity;
import net.telrelin.item.ChaosItems;
import net.telrelin.util.ChaosText;
import net.telrelin.util.PlayerUtil;
import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * MYTHIC ITEM: every living target gets a random mythic item (see
 * {@link net.telrelin.item.ChaosItems#randomMythic}), announced with a title and a broadcast.
 */
public class MythicItemEvent extends MythicEvent {

    public MythicItemEvent(String path) {
        super(path, Polarity.POSITIVE, EventType.INSTANT, Set.of());
    }

    @Override
    public void start(EventInstance instance, EventContext ctx) {
        for (ServerPlayer player : ctx.targets()) {
            if (!player.isAlive()) {
                continue;
            }
            // One roll per player, so targets can receive different items.
            ItemStack item = ChaosItems.randomMythic(ctx.random());
            DeathArenaEvent.title(player, item.getHoverName().copy().withStyle(ChatFormatting.GOLD),
                    ChaosText.tr("telrelin.mythic_item.subtitle"));
            ctx.server().getPlayerList().broadcastSystemMessage(ChaosText.tr("telrelin.mythic_item.received",
                    player.getDisplayName(), item.getHoverName()).withStyle(ChatFormatting.GOLD), false);
            // Handed over after both announcements, which read their name from this same stack.
            PlayerUtil.giveOrDrop(player, item);
        }
    }
}
