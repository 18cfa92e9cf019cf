/*
 * Pays chips for quests, surviving events and kills, and records which participants died during an
 * event. Deaths are stored as UUID strings in the event instance's data tag under a fixed key.
 * eventSurvived reads that list to skip those players, so deaths must be recorded through
 * onParticipantDeath while the event runs. Kill handling pays champions directly and otherwise may
 * drop a single chip item.
 */
package net.telrelin.economy;

import java.util.Random;
import java.util.UUID;

import net.chaoscore.economy.Chips;
import net.chaoscore.item.CoreItems;
import net.chaoscore.util.Nbt;
import net.telrelin.advancement.ChaosAdvancements;
import net.telrelin.event.ChaosEvent;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventType;
import net.telrelin.event.Polarity;
import net.telrelin.util.ChaosText;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/** Выдача наград в чипах за квесты, выживание в событиях и убийства. */
public final class EconomyRewards {

    private static final String DIED = "telrelin_died";
    private static final Random RANDOM = new Random();

    private EconomyRewards() {}

    public static void reward(ServerPlayer player, int amount, String reasonKey) {
        // Zero or negative amounts, such as from tierValue with a missing tier, give nothing and
        // send no message.
        if (amount <= 0) return;
        Chips.give(player, amount);
        player.sendSystemMessage(ChaosText.tr("telrelin.chips.earned", amount, ChaosText.tr(reasonKey))
                .withStyle(ChatFormatting.GOLD), true);
    }

    public static void questCompleted(ChaosEvent quest, ServerPlayer player) {
        reward(player, EconomyConfig.tierValue(EconomyConfig.get().questReward, quest.tier().key()),
                "telrelin.chips.reason.quest");
    }

    /** Запоминает участников, умерших во время события. */
    public static void onParticipantDeath(EventInstance instance, ServerPlayer player) {
        ListTag died = Nbt.list(instance.data(), DIED);
        // Repeat deaths are appended again without a duplicate check; diedDuring works the same
        // with or without duplicates.
        died.add(StringTag.valueOf(player.getUUID().toString()));
        instance.data().put(DIED, died);
    }

    /**
     * Linear scan comparing UUID strings; an unreadable entry reads as "" and never matches.
     */
    public static boolean diedDuring(EventInstance instance, ServerPlayer player) {
        ListTag died = Nbt.list(instance.data(), DIED);
        for (int i = 0; i < died.size(); i++) {
            if (Nbt.getString(died, i, "").equals(player.getUUID().toString())) return true;
        }
        return false;
    }

    /** Награда за выживание участникам, которые не умирали во время события. */
    public static void eventSurvived(ChaosEvent event, EventInstance instance, MinecraftServer server) {
        // Counts negative events of any type, and quests or bosses of any polarity.
        boolean counts = event.polarity() == Polarity.NEGATIVE
                || event.type() == EventType.QUEST
                || event.type() == EventType.BOSS;
        // События арены не засчитываются.
        if (!counts || event.tags().contains("arena")) return;

        int amount = EconomyConfig.tierValue(
                EconomyConfig.get().survivalReward, event.tier().key());
        for (UUID uuid : instance.participants()) {
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            // Offline, currently dead or spectating players get nothing, in addition to those who
            // died during the event.
            if (player == null || !player.isAlive() || player.isSpectator()) continue;
            if (diedDuring(instance, player)) continue;
            reward(player, amount, "telrelin.chips.reason.survived");
            ChaosAdvancements.onSurvived(player, event);
        }
    }

    public static void onEntityDeath(LivingEntity entity, DamageSource source) {
        // The source's responsible entity must be a player, so for example an arrow shot by a
        // player counts.
        if (!(source.getEntity() instanceof ServerPlayer player)) return;
        if (!(entity.level() instanceof ServerLevel level)) return;
        EconomyConfig.Data config = EconomyConfig.get();

        // Checked before the Enemy test, so a champion pays even if it is not an Enemy, and
        // champion kills never roll the random drop.
        if (entity.getTags().contains("telrelin_champion")) {
            reward(player, config.championKill, "telrelin.chips.reason.champion");
            return;
        }
        if (!(entity instanceof Enemy)) return;

        boolean eventMob = entity.getTags().contains("telrelin_event_mob");
        double chance = eventMob ? config.eventMobDropChance : config.mobDropChance;
        // For example, a chance of 0.04 drops one chip at the mob's block position on about 1 kill
        // in 25.
        if (RANDOM.nextDouble() < chance) {
            Block.popResource(level, entity.blockPosition(), new ItemStack(CoreItems.CHIP_1));
        }
    }
}
