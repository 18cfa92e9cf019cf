/*
 * Gives each living target one random legendary item and tells them its name in chat.
 */
package net.telrelin.event.impl.epic;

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

/** Legendary Item (instant): every living target gets a random legendary item. */
public class LegendaryItemEvent extends EpicEvent {

    public LegendaryItemEvent(String path) {
        // No params and an empty tag set; as an instant event, all of its work happens in start.
        super(path, Polarity.POSITIVE, EventType.INSTANT, Set.of());
    }

    @Override
    public void start(EventInstance instance, EventContext ctx) {
        for (ServerPlayer player : ctx.targets()) {
            if (!player.isAlive()) {
                continue;
            }
            // Each player rolls separately with the context's random, so targets can get different
            // items.
            ItemStack item = ChaosItems.randomLegendary(ctx.random());
            // The name is read and sent before the stack is handed to giveOrDrop.
            player.sendSystemMessage(ChaosText.tr("telrelin.legendary.received", item.getHoverName())
                .withStyle(ChatFormatting.LIGHT_PURPLE));
            PlayerUtil.giveOrDrop(player, item);
        }
    }
}
