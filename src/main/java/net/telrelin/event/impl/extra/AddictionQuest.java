/*
 * Gamble quest in which a player who chose to bet loses STAKE_LEVELS experience levels and then,
 * with a 40% chance, gets them back with a bonus plus a loot-table prize; everyone else is told
 * they declined or could not pay.
 */
package net.telrelin.event.impl.extra;

import java.util.Random;

import net.chaoscore.util.Nbt;
import net.telrelin.TelreLin;
import net.telrelin.event.EventInstance;
import net.telrelin.event.Tier;
import net.telrelin.quest.impl.GambleQuest;
import net.telrelin.util.ChaosText;
import net.telrelin.util.PlayerUtil;
import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.loot.LootTable;

/** Addiction (Basic, risk/reward): the player may bet XP levels for a chance at a prize. */
public class AddictionQuest extends GambleQuest {
    public static final int STAKE_LEVELS = 10;
    private static final ResourceKey<LootTable> PRIZE = TelreLin.lootTable("event/basic/ore_pouch");

    private final Random random = new Random();

    public AddictionQuest(String path) {
        super(path, Tier.BASIC, 30);
    }

    @Override
    protected String variant() {
        return "telrelin.addiction";
    }

    @Override
    protected void reward(EventInstance instance, ServerPlayer player) {
        // Only a stored choice of 1 takes the bet; any other value, or no entry (read as 0),
        // counts as declining.
        if (Nbt.getInt(playerData(instance, player.getUUID()), "choice", 0) != 1) {
            player.sendSystemMessage(ChaosText.tr("telrelin.addiction.declined").withStyle(ChatFormatting.GRAY));
            return;
        }
        // The bet is all or nothing: a player with fewer than STAKE_LEVELS levels is refused, never
        // charged part.
        if (player.experienceLevel < STAKE_LEVELS) {
            player.sendSystemMessage(ChaosText.tr("telrelin.addiction.broke", STAKE_LEVELS).withStyle(ChatFormatting.RED));
            return;
        }
        player.giveExperienceLevels(-STAKE_LEVELS);
        // nextInt(100) yields 0 to 99, so 0 to 39 win: a 40% chance.
        if (random.nextInt(100) < 40) {
            // The stake is already removed, so this adds 25 levels: a win nets +15 (a player at
            // level 10 goes to 0, then to 25) plus the prize, while a loss nets -10.
            player.giveExperienceLevels(STAKE_LEVELS * 2 + 5);
            PlayerUtil.giveLoot(player, PRIZE);
            player.sendSystemMessage(ChaosText.tr("telrelin.addiction.won").withStyle(ChatFormatting.GOLD));
        } else {
            player.sendSystemMessage(ChaosText.tr("telrelin.addiction.lost").withStyle(ChatFormatting.DARK_RED));
        }
    }
}
