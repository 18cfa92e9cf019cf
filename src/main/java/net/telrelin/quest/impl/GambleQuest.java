package net.telrelin.quest.impl;

import java.util.List;
import java.util.Random;

import net.chaoscore.util.Nbt;
import net.telrelin.TelreLin;
import net.telrelin.ChaosServer;
import net.telrelin.config.ChaosConfig;
import net.telrelin.event.ChaosEvent;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventRegistry;
import net.telrelin.event.Polarity;
import net.telrelin.event.Scope;
import net.telrelin.event.Tier;
import net.telrelin.network.ChaosNetworking;
import net.telrelin.network.GambleOfferPayload;
import net.telrelin.quest.QuestEvent;
import net.telrelin.util.ChaosText;
import net.telrelin.util.PlayerUtil;
import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Offers a choice: a safe reward, or a 50/50 risk between a jackpot and a rare negative event. Runs
 * for 30 seconds by default. Expiring counts as choosing to play safe and takes the certain reward.
 */
public class GambleQuest extends QuestEvent {

    private static final ResourceKey<LootTable> SAFE = TelreLin.lootTable("event/rare/quest_reward");
    private static final ResourceKey<LootTable> JACKPOT = TelreLin.lootTable("event/epic/jackpot");

    /**
     * The stored "choice" is RISK for the gamble and 0 for the safe option. A missing choice reads
     * as 0.
     */
    protected static final int RISK = 1;

    private final Random random = new Random();

    public GambleQuest(String path) {
        // By default an EPIC quest running 30 seconds.
        this(path, Tier.EPIC, 30);
    }

    protected GambleQuest(String path, Tier tier, int seconds) {
        super(path, tier, seconds);
    }

    @Override
    protected boolean paysChips() {
        return false;
    }

    /** Variant key sent to the client along with the offer. */
    protected String variant() {
        return "telrelin.gamble";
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
        for (ServerPlayer player : ctx.targets()) {
            offer(instance, player);
        }
    }

    private void offer(EventInstance instance, ServerPlayer player) {
        // The remaining ticks are sent, so a late joiner's offer counts down from the time
        // actually left.
        ChaosNetworking.send(player, new GambleOfferPayload(instance.remainingTicks(), variant()));
    }

    @Override
    public void onPlayerJoin(EventInstance instance, ServerPlayer player) {
        super.onPlayerJoin(instance, player);
        // Only players who have not answered yet get the offer again.
        if (state(instance, player.getUUID()) == 0) {
            offer(instance, player);
        }
    }

    /** Records the player's answer to a pending offer and completes their quest. */
    public static void onChoice(ServerPlayer player, boolean risk) {
        ChaosServer chaos = ChaosServer.get();
        if (chaos == null) {
            return;
        }
        // The running list is copied so completing a quest inside the loop cannot disturb the
        // iteration.
        for (EventInstance instance : List.copyOf(chaos.events().running())) {
            if (EventRegistry.get(instance.eventId()) instanceof GambleQuest quest
                    && instance.participants().contains(player.getUUID())
                    && quest.state(instance, player.getUUID()) == 0) {
                quest.playerData(instance, player.getUUID()).putInt("choice", risk ? RISK : 0);
                quest.complete(instance, player);
                return;
            }
        }
    }

    /** The safe choice pays the safe loot; the risky one rolls between the jackpot and a negative event. */
    @Override
    protected void reward(EventInstance instance, ServerPlayer player) {
        // Any value other than RISK pays the safe loot. This includes an expiry with no answer,
        // where "choice" was never written.
        if (Nbt.getInt(playerData(instance, player.getUUID()), "choice", 0) != RISK) {
            PlayerUtil.giveLoot(player, SAFE);
            return;
        }
        // The risky choice is 50/50 between jackpot and punishment.
        if (random.nextBoolean()) {
            player.sendSystemMessage(ChaosText.tr("telrelin.gamble.jackpot").withStyle(ChatFormatting.GOLD));
            PlayerUtil.giveLoot(player, JACKPOT);
        } else {
            player.sendSystemMessage(ChaosText.tr("telrelin.gamble.lost").withStyle(ChatFormatting.DARK_RED));
            punishWithEvent(player);
        }
    }

    /** Starts a random enabled rare negative per-player event on the player. */
    private void punishWithEvent(ServerPlayer player) {
        ChaosServer chaos = ChaosServer.get();
        if (chaos == null) {
            return;
        }
        // Candidates are rare, negative, per-player, enabled events that can start for this player
        // right now.
        List<ChaosEvent> options = EventRegistry.byTier(Tier.RARE).stream()
                .filter(e -> e.polarity() == Polarity.NEGATIVE)
                .filter(e -> e.scope() == Scope.PER_PLAYER)
                .filter(ChaosConfig::isEnabled)
                .filter(e -> chaos.events().canStart(e, List.of(player)))
                .toList();
        if (options.isEmpty()) {
            super.punish(null, player); // no eligible event: fall back to the regular punishment
            return;
        }
        chaos.events().start(options.get(random.nextInt(options.size())), List.of(player), true);
    }
}
