package net.telrelin.event.impl.v18;

import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.chaoscore.util.Nbt;
import net.telrelin.TelreLin;
import net.telrelin.advancement.ChaosAdvancements;
import net.telrelin.arena.ArenaManager;
import net.telrelin.balance.Balance;
import net.telrelin.economy.EconomyRewards;
import net.telrelin.entity.boss.ChaosBoss;
import net.telrelin.event.EndReason;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventType;
import net.telrelin.event.Polarity;
import net.telrelin.event.impl.mythic.MythicEvent;
import net.telrelin.util.ChaosText;
import net.telrelin.util.PlayerUtil;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Shared machinery for the v18 arena boss trials. Every fight reserves a
 * private arena spot for each participant, lets the subclass set it up, and
 * runs a small per-fighter state machine:
 *
 * <ol>
 *   <li>{@code 0} RUNNING — the subclass ticks the fight; the boss's death
 *       triggers {@link #onBossDeath}.</li>
 *   <li>{@code 1} WON — short victory window (title, broadcast, reward).</li>
 *   <li>{@code 2} DONE — {@link ArenaManager#release} returns the player.</li>
 * </ol>
 *
 * <p>Death is dual-mode: while fighting, an arena death is a defeat; after
 * victory or a defeat the player is healed instead of dying. Leaving the arena
 * or the event ending returns the player from any state.</p>
 */
abstract class ArenaEvent18 extends MythicEvent {

    /**
     * Stored per fighter as an int under "state". A missing value is read as DONE everywhere.
     */
    static final int RUNNING = 0;
    static final int WON = 1;
    static final int DONE = 2;

    /**
     * Key in inst.data() for a compound mapping each fighter's UUID string to their state
     * compound.
     */
    private static final String FIGHTERS = "fighters";

    private final String loot;
    private final int chips;

    /**
     * @param arenaSeconds  duration of the trial.
     */
    ArenaEvent18(String id, Polarity polarity, int arenaSeconds, String loot, int chips) {
        super(id, polarity, EventType.BOSS, Set.of("boss", "arena"));
        this.loot = loot;
        this.chips = chips;
        param("seconds", arenaSeconds);
    }

    @Override
    public int rollDuration(EventContext ctx) {
        return seconds(ctx, "seconds");
    }

    // ---------- subclass contract ----------

    /** Prepares the arena for this player; returns false if the fight could not be set up. */
    protected abstract boolean setup(EventInstance inst, ServerLevel level, ServerPlayer player, BlockPos center,
                                     CompoundTag state, Random random);

    /** Per-tick fight logic for a fighter while RUNNING. */
    protected void tickFighter(EventInstance inst, ServerLevel level, ServerPlayer player, BlockPos center,
                               CompoundTag state, int ticks) {
    }

    /** The participant's boss died — trigger the win. */
    protected void onBossDeath(EventInstance inst, MinecraftServer server, LivingEntity boss,
                               ServerPlayer player, CompoundTag state) {
        win(inst, server, player, state, boss.getDisplayName());
    }

    /** Last chance to clean per-participant arena state before release. */
    protected void beforeRelease(MinecraftServer server, ServerPlayer player, CompoundTag state) {
    }

    // ---------- framework ----------

    @Override
    public boolean canRun(EventContext ctx) {
        return super.canRun(ctx) && ArenaManager.level(ctx.server()) != null;
    }

    @Override
    public void start(EventInstance inst, EventContext ctx) {
        MinecraftServer server = ctx.server();
        ServerLevel level = ArenaManager.level(server);
        CompoundTag map = new CompoundTag();
        for (ServerPlayer player : ctx.targets()) {
            if (!player.isAlive() || player.isSpectator()) continue;
            // The reservation is keyed to this instance's UUID. A null means no spot, and the
            // player is left out.
            BlockPos center = ArenaManager.reserve(player, inst.uuid().toString());
            if (center == null) continue;
            CompoundTag state = new CompoundTag();
            state.putInt("state", RUNNING);
            state.putLong("center", center.asLong());
            // Each fighter's setup gets its own Random, seeded from one draw of the context
            // random.
            if (!setup(inst, level, player, center, state, new Random(ctx.random().nextLong()))) {
                // Gives back the reserved spot when setup fails, so no spot stays held for a
                // non-fighter.
                ArenaManager.release(server, player.getUUID());
                continue;
            }
            map.put(player.getUUID().toString(), state);
        }
        inst.data().put(FIGHTERS, map);
        // With no fighters the instance ends at once. The empty map is still stored for tick and
        // end.
        if (map.isEmpty()) inst.finish();
    }

    /**
     * Returns null when the player is not a fighter in this instance.
     */
    static CompoundTag fighter(EventInstance inst, UUID player) {
        CompoundTag map = Nbt.compound(inst.data(), FIGHTERS);
        String key = player.toString();
        return map.contains(key) ? Nbt.compound(map, key) : null;
    }

    @Override
    public void tick(EventInstance inst, MinecraftServer server) {
        CompoundTag map = Nbt.compound(inst.data(), FIGHTERS);
        ServerLevel level = ArenaManager.level(server);
        // Ticks elapsed since the event started.
        int ticks = inst.totalTicks() - inst.remainingTicks();
        boolean active = false;
        for (String key : map.getAllKeys()) {
            CompoundTag state = Nbt.compound(map, key);
            int st = Nbt.getInt(state, "state", DONE);
            UUID uuid = UUID.fromString(key);
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            // Offline fighters are not ticked but stay RUNNING, which keeps the event alive until
            // end().
            if (st == RUNNING && player != null) {
                // allowDeath only sets this flag; the message and return happen here on the next
                // tick.
                if (Nbt.getBoolean(state, "defeated", false)) {
                    player.sendSystemMessage(ChaosText.tr("telrelin.arena.defeated").withStyle(ChatFormatting.RED));
                    finish(server, state, uuid);
                    continue;
                }
                if (!ArenaManager.isArena(player.level())) {
                    // Walked out of the arena dimension: abort and return.
                    finish(server, state, uuid);
                    continue;
                }
                if (level != null) {
                    BlockPos center = BlockPos.of(Nbt.getLong(state, "center", 0L));
                    tickFighter(inst, level, player, center, state, ticks);
                }
            }
            // Re-read because tickFighter may have moved the fighter to WON or DONE.
            st = Nbt.getInt(state, "state", DONE);
            // return_at is a remaining-ticks threshold. A win with 2400 ticks left stores 2300, so
            // the return comes 100 ticks later.
            if (st == WON && inst.remainingTicks() <= Nbt.getInt(state, "return_at", 0)) {
                finish(server, state, uuid);
                continue;
            }
            if (Nbt.getInt(state, "state", DONE) != DONE) active = true;
        }
        // The instance ends only when every fighter is DONE.
        if (!active) inst.finish();
    }

    private void finish(MinecraftServer server, CompoundTag state, UUID uuid) {
        // Set to DONE before beforeRelease runs. The player may be null if offline, and release
        // still works by UUID.
        state.putInt("state", DONE);
        ServerPlayer player = server.getPlayerList().getPlayer(uuid);
        beforeRelease(server, player, state);
        ArenaManager.release(server, uuid);
    }

    /** Shared victory handling; only acts while RUNNING so it can't double-grant. */
    protected void win(EventInstance inst, MinecraftServer server, ServerPlayer player, CompoundTag state, Component bossName) {
        // Only acts from RUNNING, so a second boss death or call cannot grant rewards twice.
        if (Nbt.getInt(state, "state", DONE) != RUNNING) return;
        state.putInt("state", WON);
        // Remaining window (in ticks) before returning the player.
        state.putInt("return_at", Math.max(0, inst.remainingTicks() - 100)); // 5s banner
        // An offline winner still moves to WON and is returned, but gets no loot, chips,
        // advancement or broadcast.
        if (player == null) return;
        if (loot != null) PlayerUtil.giveLoot(player, TelreLin.lootTable(loot));
        if (chips > 0) EconomyRewards.reward(player, chips, "telrelin.chips.reason.boss");
        ChaosAdvancements.grant(player, "mythic/arena");
        title(player, ChaosText.tr("telrelin.arena.victory").withStyle(ChatFormatting.GOLD), bossName.copy());
        server.getPlayerList().broadcastSystemMessage(
                ChaosText.tr("telrelin.arena18.won", player.getDisplayName(), displayName()).withStyle(ChatFormatting.GOLD),
                false);
    }

    @Override
    public void onEntityDeath(EventInstance inst, MinecraftServer server, LivingEntity entity, DamageSource source) {
        CompoundTag map = Nbt.compound(inst.data(), FIGHTERS);
        for (String key : map.getAllKeys()) {
            CompoundTag state = Nbt.compound(map, key);
            // Matches the dead entity against each fighter's stored "boss" UUID. Entries without
            // one never match.
            if (!entity.getUUID().toString().equals(Nbt.getString(state, "boss", ""))) continue;
            if (Nbt.getInt(state, "state", DONE) != RUNNING) continue;
            // The player may be null if offline; the default onBossDeath passes it to win, which
            // handles null.
            onBossDeath(inst, server, entity, server.getPlayerList().getPlayer(UUID.fromString(key)), state);
        }
    }

    /** While the boss fight is live (and not yet lost), deaths are defeats. */
    @Override
    public boolean allowDeath(EventInstance inst, ServerPlayer player, DamageSource source) {
        CompoundTag state = fighter(inst, player.getUUID());
        // Non-fighters, and deaths outside the arena, die normally.
        if (state == null || !ArenaManager.isArena(player.level())) return true;
        int st = Nbt.getInt(state, "state", DONE);
        if (st == RUNNING && !Nbt.getBoolean(state, "defeated", false)) {
            // The first death while fighting is cancelled and recorded. tick() then reports the
            // defeat and returns the player.
            ArenaManager.defeat(player);
            state.putBoolean("defeated", true);
            return false;
        }
        // After a win or a defeat, lethal damage is cancelled and health is refilled.
        if (st == WON || Nbt.getBoolean(state, "defeated", false)) {
            // Survived the ending (or re-death after a loss): top up instead.
            player.setHealth(player.getMaxHealth());
            return false;
        }
        return true;
    }

    @Override
    public void end(EventInstance inst, MinecraftServer server, EndReason reason) {
        CompoundTag map = Nbt.compound(inst.data(), FIGHTERS);
        for (String key : map.getAllKeys()) {
            CompoundTag state = Nbt.compound(map, key);
            UUID uuid = UUID.fromString(key);
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            // Still fighting in the arena when time ran out: treat as a failed run.
            if (Nbt.getInt(state, "state", DONE) == RUNNING && reason == EndReason.EXPIRED
                    && player != null && ArenaManager.isArena(player.level())) {
                onTimeout(inst, server, player, state);
            }
            // Every fighter not yet DONE is returned, whatever the end reason.
            if (Nbt.getInt(state, "state", DONE) != DONE) finish(server, state, uuid);
        }
    }

    protected void onTimeout(EventInstance inst, MinecraftServer server, ServerPlayer player, CompoundTag state) {
        player.sendSystemMessage(ChaosText.tr("telrelin.arena.timeout").withStyle(ChatFormatting.RED));
        ArenaManager.punish(player);
    }

    // ---------- entity + block helpers ----------

    static void set(ServerPlayer player, BlockPos pos, BlockState state) {
        ArenaManager.set(player.level().getServer(), player.getUUID(), pos, state);
    }

    /**
     * Spawn a persistent arena mob at an exact position and claim it for the
     * owner's arena.
     */
    static <T extends Mob> T spawn(ServerLevel level, ServerPlayer owner, EntityType<T> type, BlockPos pos, float yaw) {
        T mob = type.create(level);
        if (mob == null) return null;
        // Centered on the block in x and z, with pitch 0.
        mob.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yaw, 0f);
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.EVENT, null);
        // Persistent so the mob does not despawn mid-fight.
        mob.setPersistenceRequired();
        // Claimed for the owner's arena before being added to the level.
        ArenaManager.claim(level.getServer(), owner.getUUID(), mob);
        level.addFreshEntity(mob);
        return mob;
    }

    /**
     * Spawn a boss owned by the fighter: health scaled through {@link Balance},
     * registered as state key {@code "boss"} so its death runs {@link #onBossDeath}.
     */
    static <T extends ChaosBoss> T boss(ServerLevel level, ServerPlayer owner, EntityType<T> type, BlockPos pos, CompoundTag state, double base) {
        // Yaw 180 faces north (negative Z).
        T boss = spawn(level, owner, type, pos, 180f);
        if (boss == null) return null;
        Balance.scaleHealth(boss, Balance.bossHealth(base));
        boss.setTarget(owner);
        // onEntityDeath matches the boss's death to this fighter through this key.
        state.putString("boss", boss.getUUID().toString());
        return boss;
    }

    /** Adds an extra entity to the player's arena claim. */
    static void claimEntity(ServerPlayer player, Entity entity) {
        ArenaManager.claim(player.level().getServer(), player.getUUID(), entity);
    }

    static void title(ServerPlayer player, Component title, Component subtitle) {
        // Fade-in 5, stay 50, fade-out 10 ticks: 65 ticks, about 3.25 s. The subtitle is sent
        // first because it only shows when a title is set.
        player.connection.send(new ClientboundSetTitlesAnimationPacket(5, 50, 10));
        player.connection.send(new ClientboundSetSubtitleTextPacket(subtitle));
        player.connection.send(new ClientboundSetTitleTextPacket(title));
    }
}
