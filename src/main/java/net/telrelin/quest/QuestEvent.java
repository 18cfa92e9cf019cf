package net.telrelin.quest;

import java.util.Set;
import java.util.UUID;

import net.chaoscore.util.Nbt;
import net.telrelin.TelreLin;
import net.telrelin.advancement.ChaosAdvancements;
import net.telrelin.economy.EconomyRewards;
import net.telrelin.event.ChaosEvent;
import net.telrelin.event.EndReason;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventType;
import net.telrelin.event.Polarity;
import net.telrelin.event.Scope;
import net.telrelin.event.Tier;
import net.telrelin.network.ChaosNetworking;
import net.telrelin.network.QuestProgressPayload;
import net.telrelin.util.ChaosText;
import net.telrelin.util.PlayerUtil;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * A <em>quest</em>: a personal objective given to participants for the duration of
 * a timed event. The timer becomes the deadline — complete the objective in time and
 * earn a reward; miss it and suffer consequences (unless subclass configures otherwise).
 *
 * <p>Per player, exactly one of three states is tracked:
 * <dl>
 *   <dt>0 — active</dt> <dd>objective not yet met or failed</dd>
 *   <dt>1 — completed</dt> <dd>objective met; reward granted</dd>
 *   <dt>2 — failed</dt> <dd>not enrolled, or missed the objective; failure punishment dealt</dd>
 * </dl>
 *
 * <p>Subclasses define the objective by calling {@link #setProgress} (e.g. from a
 * block or mob listener) against {@link #rollGoal}, and may override
 * {@link #reward}/{@link #punish} for custom payoffs.
 */
public abstract class QuestEvent extends ChaosEvent {

    /**
     * Instance data holds one compound per participant under this key, keyed by UUID string.
     */
    private static final String PLAYERS = "players";
    /**
     * Only players with this flag set take part; state() treats everyone else as failed.
     */
    private static final String ENROLLED = "enrolled";
    /** Shared quest reward loot table. */
    private static final ResourceKey<LootTable> REWARD = TelreLin.lootTable("event/rare/quest_reward");

    /**
     * @param path       event id path
     * @param tier       rarity tier
     * @param seconds    time limit before the obligation lapses
     */
    protected QuestEvent(String path, Tier tier, int seconds) {
        this(path, tier, seconds, Set.of("quest"));
    }

    protected QuestEvent(String path, Tier tier, int seconds, Set<String> tags) {
        super(TelreLin.id(path), tier, Polarity.MIXED, EventType.QUEST, Scope.PER_PLAYER,
                tags);
        // Stored as an event parameter so rollDuration can read it back from ctx.params().
        param("seconds", seconds);
    }

    // ---- subclass configuration --------------------------------------------

    /** Base translation key of the objective. */
    protected String objectiveKey() {
        // For an id "telrelin:mine" this yields "quest.telrelin.mine".
        return "quest." + id().getNamespace() + "." + id().getPath();
    }

    /** Objective translation key for this run (defaults to the constant {@link #objectiveKey()}). */
    protected String objectiveKey(EventInstance instance) {
        return objectiveKey();
    }

    /** Extra argument substituted into the objective translation (a block/entity name). */
    protected String objectiveText(EventInstance instance) {
        return "";
    }

    /** Item id shown with the objective (e.g. "minecraft:diamond_ore"); empty by default. */
    protected String objectiveItem(EventInstance instance) {
        return "";
    }

    /** Whether completing the quest also pays chips. */
    protected boolean paysChips() {
        return true;
    }

    /** Roll the completion goal (blocks to break, mobs to slay, ...). May read {@code ctx.params()}. */
    protected abstract int rollGoal(EventContext ctx);

    /** Optional run setup. */
    protected void setup(EventInstance instance, EventContext ctx) { }

    // ---- start / public progress API -----------------------------------------

    @Override
    public int rollDuration(EventContext ctx) {
        // Enforces a 10-second floor, then converts at 20 ticks per second: 5 becomes 200 ticks,
        // 90 becomes 1800.
        return Math.max(10, ctx.params().getInt("seconds")) * 20;
    }

    @Override
    public void start(EventInstance instance, EventContext ctx) {
        // Negative goals become 0. With a goal of 0, setProgress never completes anyone, so the
        // run resolves only through expiry or an explicit complete/fail.
        instance.data().putInt("goal", Math.max(0, rollGoal(ctx)));
        // Enrolment happens before setup, so setup already sees these players as active (state 0).
        for (ServerPlayer player : ctx.targets()) {
            playerData(instance, player.getUUID()).putBoolean(ENROLLED, true);
        }
        setup(instance, ctx);
        // Syncing after setup lets the first payload reflect whatever setup chose for the
        // objective key, text and item.
        for (ServerPlayer player : ctx.targets()) {
            sync(instance, player);
        }
    }

    /** The objective target count for this run. */
    public static int goal(EventInstance instance) {
        return Nbt.getInt(instance.data(), "goal", 0);
    }

    /**
     * Both compounds are written back, so changes to the returned tag land in instance data. As a
     * result, even a read records an entry for the UUID.
     */
    protected CompoundTag playerData(EventInstance instance, UUID uuid) {
        CompoundTag all = Nbt.compound(instance.data(), PLAYERS);
        CompoundTag data = Nbt.compound(all, uuid.toString());
        all.put(uuid.toString(), data);
        instance.data().put(PLAYERS, all);
        return data;
    }

    public int progress(EventInstance instance, UUID uuid) {
        return Nbt.getInt(playerData(instance, uuid), "progress", 0);
    }

    /** 0=active, 1=completed, 2=failed terminal state for this player. */
    public int state(EventInstance instance, UUID uuid) {
        CompoundTag p = playerData(instance, uuid);
        // Players who were never enrolled count as failed, so they are neither waited for nor punished.
        if (!Nbt.getBoolean(p, ENROLLED, false)) return 2;
        return Nbt.getInt(p, "state", 0);
    }

    /** Set progress (absolute, not a delta); completes the quest when it reaches the goal. */
    protected void setProgress(EventInstance instance, ServerPlayer player, int value) {
        // Completed and failed are terminal; later progress is ignored.
        if (state(instance, player.getUUID()) != 0) return;
        int clamped = Math.max(0, value);
        // An unchanged value skips both the write and the sync packet.
        if (clamped == progress(instance, player.getUUID())) return;
        playerData(instance, player.getUUID()).putInt("progress", clamped);
        int goal = goal(instance);
        // Reaching or passing the goal completes: with goal 5, a value of 7 is stored as 7 and
        // completes.
        if (goal > 0 && clamped >= goal) {
            complete(instance, player);
        } else {
            sync(instance, player);
        }
    }

    /** Mark the quest completed: grant the reward exactly once. */
    protected void complete(EventInstance instance, ServerPlayer player) {
        // State is set to 1 before paying out, so a repeated or re-entrant call returns early and
        // the reward is granted only once.
        if (state(instance, player.getUUID()) != 0) return;
        playerData(instance, player.getUUID()).putInt("state", 1);
        reward(instance, player);
        if (paysChips()) EconomyRewards.questCompleted(this, player);
        ChaosAdvancements.onQuestCompleted(player);
        player.sendSystemMessage(ChaosText.tr("telrelin.quest.completed", displayName())
                .withStyle(ChatFormatting.GREEN));
        sync(instance, player);
        // May finish the whole instance if this was the last active online participant.
        finishIfEveryoneDone(instance, player.level().getServer());
    }

    /** Mark the quest failed: the missed objective costs the player. */
    protected void fail(EventInstance instance, ServerPlayer player) {
        if (state(instance, player.getUUID()) != 0) return;
        // State is set to 2 before punishing, for the same once-only guarantee as complete().
        playerData(instance, player.getUUID()).putInt("state", 2);
        punish(instance, player);
        player.sendSystemMessage(ChaosText.tr("telrelin.quest.failed", displayName())
                .withStyle(ChatFormatting.RED));
        sync(instance, player);
        finishIfEveryoneDone(instance, player.level().getServer());
    }

    // ---- reward / punishment hooks --------------------------------------------

    /** Reward for completing; defaults to the shared quest loot table. */
    protected void reward(EventInstance instance, ServerPlayer player) {
        PlayerUtil.giveLoot(player, REWARD);
    }

    /** Failure punishment; defaults to a modest weakness/slowness/hunger debuff. */
    protected void punish(EventInstance instance, ServerPlayer player) {
        // finishRace fails the losers without punishing them.
        if (instance != null && Nbt.getBoolean(instance.data(), "no_punishment", false)) return;
        // 20 * 60 = 1200 ticks, one minute. Amplifier 1 is level II and 0 is level I.
        PlayerUtil.effect(player, MobEffects.WEAKNESS, 20 * 60, 1);
        PlayerUtil.effect(player, MobEffects.MOVEMENT_SLOWDOWN, 20 * 60, 1);
        PlayerUtil.effect(player, MobEffects.HUNGER, 20 * 60, 0);
    }

    /** Finish a race: the winner completes, every other online participant fails without punishment. */
    protected void finishRace(EventInstance instance, ServerPlayer winner) {
        MinecraftServer server = winner.level().getServer();
        server.getPlayerList().broadcastSystemMessage(
                ChaosText.tr("telrelin.quest.race_won", winner.getDisplayName(), displayName())
                        .withStyle(ChatFormatting.GOLD), false);
        // Set before complete/fail so punish() skips the losers. The flag is instance-wide, so any
        // later fail on this run is also unpunished.
        instance.data().putBoolean("no_punishment", true);
        complete(instance, winner);
        for (UUID uuid : instance.participants()) {
            ServerPlayer other = server.getPlayerList().getPlayer(uuid);
            // Offline participants are not failed here and stay active.
            if (other != null && other != winner) fail(instance, other);
        }
        instance.finish();
    }

    /** Show a fading title/subtitle pair. */
    protected static void title(ServerPlayer player, Component title, Component subtitle) {
        // Timings are in ticks (fade in 3, stay 30, fade out 8), sent before the texts.
        player.connection.send(new ClientboundSetTitlesAnimationPacket(3, 30, 8));
        player.connection.send(new ClientboundSetSubtitleTextPacket(subtitle));
        player.connection.send(new ClientboundSetTitleTextPacket(title));
    }

    // ---- plumbing --------------------------------------------------------------

    /**
     * Whether players still active when the timer runs out complete the quest
     * instead of failing it.
     */
    protected boolean successOnExpire() {
        return false;
    }

    private void finishIfEveryoneDone(EventInstance instance, MinecraftServer server) {
        for (UUID uuid : instance.participants()) {
            // Offline players are not waited for. The instance finishes once every online
            // participant is completed or failed.
            if (server.getPlayerList().getPlayer(uuid) != null && state(instance, uuid) == 0) {
                return;
            }
        }
        instance.finish();
    }

    protected void sync(EventInstance instance, ServerPlayer player) {
        // Unenrolled players are reported with state 2.
        ChaosNetworking.send(player, new QuestProgressPayload(
                id().toString(), objectiveKey(instance), objectiveItem(instance),
                objectiveText(instance),
                progress(instance, player.getUUID()), goal(instance), state(instance, player.getUUID())));
    }

    @Override
    public void onPlayerJoin(EventInstance instance, ServerPlayer player) {
        // Only enrolled players get the quest HUD back on rejoin.
        if (Nbt.getBoolean(playerData(instance, player.getUUID()), ENROLLED, false)) {
            sync(instance, player);
        }
    }

    /** Timer expiry — the obligation lapses; anyone still active is failed (unless successOnExpire). */
    @Override
    public void end(EventInstance instance, MinecraftServer server, EndReason reason) {
        // Any other end reason leaves active players untouched, with no reward and no punishment.
        if (reason != EndReason.EXPIRED) return;
        for (UUID uuid : instance.participants()) {
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            // Players offline at expiry stay active and are neither rewarded nor punished.
            if (player != null && state(instance, uuid) == 0) {
                if (successOnExpire()) {
                    complete(instance, player);
                } else {
                    fail(instance, player);
                }
            }
        }
    }

}
