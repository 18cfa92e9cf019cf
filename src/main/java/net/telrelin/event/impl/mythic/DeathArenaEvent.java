/*
 * Runs one boss fight per living, non-spectator target in the server's arena level: start reserves
 * and builds an arena per player, spawns a randomly chosen boss, teleports the player in and
 * writes a per-player record into the FIGHTERS compound. Each record holds the boss UUID and a
 * state that moves from RUNNING to WON or DONE, plus a defeated flag and a return_at tick count.
 * onEntityDeath moves a fight to WON and pays rewards, allowDeath turns the player's deaths inside
 * the arena into defeats or heals, and tick closes fights and finishes the instance once none
 * remain open. end releases every arena and punishes fights still running at expiry.
 */
package net.telrelin.event.impl.mythic;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.chaoscore.util.Nbt;
import net.telrelin.TelreLin;
import net.telrelin.advancement.ChaosAdvancements;
import net.telrelin.arena.ArenaBuilder;
import net.telrelin.arena.ArenaManager;
import net.telrelin.balance.Balance;
import net.telrelin.economy.EconomyConfig;
import net.telrelin.economy.EconomyRewards;
import net.telrelin.entity.ChaosEntities;
import net.telrelin.entity.boss.ChaosBoss;
import net.telrelin.event.EndReason;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventType;
import net.telrelin.event.Polarity;
import net.telrelin.util.ChaosText;
import net.telrelin.util.PlayerUtil;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * DEATH ARENA: each living, non-spectator target is sent to a reserved arena and faces a
 * random boss. Killing it grants loot, an advancement and chips, and the player returns a
 * few seconds later. The first death in a running fight counts as a defeat instead of a
 * death; a fight still running when the event expires is punished.
 */
public class DeathArenaEvent extends MythicEvent {

    /**
     * Loot table given to the player who kills their boss.
     */
    public static final ResourceKey<LootTable> REWARD = TelreLin.lootTable("event/mythic/boss_reward");

    /**
     * Key of the compound in instance data that maps each player's UUID string to their fight
     * record.
     */
    private static final String FIGHTERS = "fighters";

    /**
     * Fight states stored in each record; a record with no state reads as DONE everywhere it is
     * read.
     */
    public static final int RUNNING = 0;
    public static final int WON = 1;
    public static final int DONE = 2;

    public DeathArenaEvent(String path) {
        super(path, Polarity.NEGATIVE, EventType.BOSS, Set.of("boss", "quest", "arena"));
        // Default duration parameter in seconds, read back by rollDuration.
        param("seconds", 600);
    }

    @Override
    public int rollDuration(EventContext ctx) {
        return seconds(ctx, "seconds");
    }

    @Override
    public boolean canRun(EventContext ctx) {
        // Refuses to run when the server has no arena level, since start spawns every boss there.
        return super.canRun(ctx) && ArenaManager.level(ctx.server()) != null;
    }

    @Override
    public void start(EventInstance instance, EventContext ctx) {
        MinecraftServer server = ctx.server();
        ServerLevel arena = ArenaManager.level(server);
        CompoundTag fighters = new CompoundTag();
        // Must hold at least one boss type, or nextInt throws on a zero bound.
        List<EntityType<? extends ChaosBoss>> bosses = ChaosEntities.bosses();

        for (ServerPlayer player : ctx.targets()) {
            if (!player.isAlive() || player.isSpectator()) {
                continue;
            }
            // A random boss per player; the arena style follows the same choice.
            int choice = ctx.random().nextInt(bosses.size());
            // The reservation is tagged with this instance's UUID string.
            BlockPos center = ArenaManager.reserve(player, instance.uuid().toString());
            if (center == null) {
                continue; // no arena could be reserved for this player
            }
            ArenaBuilder.build(server, player.getUUID(), center, ArenaBuilder.Style.values()[choice],
                    ctx.random());

            ChaosBoss boss = bosses.get(choice).create(arena);
            if (boss == null) {
                // The arena was already reserved and built, so it is released before the player is
                // skipped.
                ArenaManager.release(server, player.getUUID());
                continue;
            }
            // The boss stands at the arena center at yaw 180, facing negative z, where the player
            // is placed ten blocks away at yaw 0, so the two face each other.
            boss.moveTo(center.getX() + 0.5, center.getY(), center.getZ() + 0.5, 180.0F, 0.0F);
            boss.finalizeSpawn(arena, arena.getCurrentDifficultyAt(center), MobSpawnType.EVENT, null);
            Balance.scaleHealth(boss, Balance.bossHealth(1.0));
            ArenaManager.claim(server, player.getUUID(), boss);
            arena.addFreshEntity(boss);
            ArenaManager.teleportIn(player, center.offset(0, 0, -10), 0.0F);
            // Targets the player only after both are in the arena level.
            boss.setTarget(player);

            CompoundTag fighter = new CompoundTag();
            fighter.putString("boss", boss.getUUID().toString());
            fighter.putInt("state", RUNNING);
            // Records start as RUNNING with no defeated flag or return_at; allowDeath and
            // onEntityDeath add those later.
            fighters.put(player.getUUID().toString(), fighter);

            title(player, boss.getDisplayName().copy().withStyle(ChatFormatting.DARK_RED),
                    ChaosText.tr("telrelin.arena.enter"));
        }
        // Stored even when empty so that later reads see this instance's fighters.
        instance.data().put(FIGHTERS, fighters);
        if (fighters.isEmpty()) {
            // With no fight started, the instance ends at once instead of waiting out its
            // duration.
            instance.finish();
        }
    }

    static void title(ServerPlayer player, Component title, Component subtitle) {
        // Fade in 5, stay 50, fade out 10 ticks.
        player.connection.send(new ClientboundSetTitlesAnimationPacket(5, 50, 10));
        // The subtitle is sent before the title, since the title packet is what puts both on
        // screen.
        player.connection.send(new ClientboundSetSubtitleTextPacket(subtitle));
        player.connection.send(new ClientboundSetTitleTextPacket(title));
    }

    /**
     * Returns the player's fight record, or null when the player got no fight in this instance.
     */
    public static CompoundTag fighter(EventInstance instance, UUID player) {
        CompoundTag fighters = Nbt.compound(instance.data(), FIGHTERS);
        return fighters.contains(player.toString()) ? Nbt.compound(fighters, player.toString()) : null;
    }

    @Override
    public void tick(EventInstance instance, MinecraftServer server) {
        CompoundTag fighters = Nbt.compound(instance.data(), FIGHTERS);
        boolean anyLeft = false;
        for (String key : fighters.getAllKeys()) {
            CompoundTag fighter = Nbt.compound(fighters, key);
            // Defaulting to DONE makes a record without a state count as finished.
            int state = Nbt.getInt(fighter, "state", DONE);
            UUID uuid = UUID.fromString(key);
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);

            // Only an online player's RUNNING fight can be closed here; an offline fighter stays
            // RUNNING and keeps the instance alive.
            if (state == RUNNING && player != null) {
                // Set by allowDeath on the first death; it is reported and the fight closed on the
                // next tick.
                if (Nbt.getBoolean(fighter, "defeated", false)) {
                    player.sendSystemMessage(
                            ChaosText.tr("telrelin.arena.defeated").withStyle(ChatFormatting.RED));
                    finishFighter(server, fighter, uuid);
                    continue;
                }
                // Any departure from the arena level closes the fight.
                if (!ArenaManager.isArena(player.level())) {
                    // Left the arena: the fight is over.
                    finishFighter(server, fighter, uuid);
                    continue;
                }
            }
            // Victory grace period elapsed: bring them home.
            if (state == WON && instance.remainingTicks() <= Nbt.getInt(fighter, "return_at", 0)) {
                finishFighter(server, fighter, uuid);
                continue;
            }
            // Fights closed above skip this through continue, so only records still open set
            // anyLeft.
            if (state != DONE) {
                anyLeft = true;
            }
        }
        if (!anyLeft) {
            // Once every record is DONE the instance ends before its duration runs out.
            instance.finish();
        }
    }

    /**
     * Marks the record DONE and frees the player's arena; end calls release again for every
     * record.
     */
    private static void finishFighter(MinecraftServer server, CompoundTag fighter, UUID uuid) {
        fighter.putInt("state", DONE);
        ArenaManager.release(server, uuid);
    }

    @Override
    public void onEntityDeath(EventInstance instance, MinecraftServer server, LivingEntity victim,
                              DamageSource source) {
        if (!(victim instanceof ChaosBoss)) {
            return;
        }
        // Find which fight this boss belonged to (by UUID) and only its fighter matters.
        CompoundTag fighters = Nbt.compound(instance.data(), FIGHTERS);
        for (String key : fighters.getAllKeys()) {
            CompoundTag fighter = Nbt.compound(fighters, key);
            // A boss matches only its own RUNNING record, so a fight already closed or won grants
            // nothing again.
            if (!victim.getUUID().toString().equals(Nbt.getString(fighter, "boss", ""))
                    || Nbt.getInt(fighter, "state", DONE) != RUNNING) {
                continue;
            }
            fighter.putInt("state", WON);
            // Five-second grace before tick returns the player, clamped at 0: with 60 ticks left,
            // return_at is 0 and the fight closes when the countdown reaches zero or in end.
            fighter.putInt("return_at", Math.max(0, instance.remainingTicks() - 100));
            ServerPlayer player = server.getPlayerList().getPlayer(UUID.fromString(key));
            // The state moves to WON even when the player is offline, but loot, advancement, chips
            // and announcements are only given to an online player.
            if (player != null) {
                PlayerUtil.giveLoot(player, REWARD);
                ChaosAdvancements.grant(player, "mythic/arena");
                EconomyRewards.reward(player,
                        EconomyConfig.get().arenaBossKill, "telrelin.chips.reason.boss");
                title(player, ChaosText.tr("telrelin.arena.victory").withStyle(ChatFormatting.GOLD),
                        victim.getDisplayName().copy());
                server.getPlayerList().broadcastSystemMessage(
                        ChaosText.tr("telrelin.arena.won", player.getDisplayName(),
                                victim.getDisplayName()).withStyle(ChatFormatting.GOLD), false);
            }
        }
    }

    @Override
    public boolean allowDeath(EventInstance instance, ServerPlayer player, DamageSource source) {
        // Players without a record, or outside the arena level, die normally.
        CompoundTag fighter = fighter(instance, player.getUUID());
        if (fighter == null || !ArenaManager.isArena(player.level())) {
            return true;
        }
        int state = Nbt.getInt(fighter, "state", DONE);
        // Returning false refuses the death; the defeated flag makes tick close the fight on its
        // next pass.
        if (state == RUNNING && !Nbt.getBoolean(fighter, "defeated", false)) {
            // First death in a running fight: mark a defeat instead of dying.
            ArenaManager.defeat(player);
            fighter.putBoolean("defeated", true);
            return false;
        }
        // After a victory or an earlier defeat, further deaths are cancelled by refilling health
        // until tick closes the fight.
        if (state == WON || Nbt.getBoolean(fighter, "defeated", false)) {
            player.setHealth(player.getMaxHealth());
            return false;
        }
        // Reached only for a DONE record without a defeat, where the death proceeds.
        return true;
    }

    @Override
    public void end(EventInstance instance, MinecraftServer server, EndReason reason) {
        CompoundTag fighters = Nbt.compound(instance.data(), FIGHTERS);
        for (String key : fighters.getAllKeys()) {
            CompoundTag fighter = Nbt.compound(fighters, key);
            UUID uuid = UUID.fromString(key);
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            // Still fighting in the arena when time runs out: punish.
            if (Nbt.getInt(fighter, "state", DONE) == RUNNING && reason == EndReason.EXPIRED
                    && player != null && ArenaManager.isArena(player.level())) {
                player.sendSystemMessage(
                        ChaosText.tr("telrelin.arena.timeout").withStyle(ChatFormatting.RED));
                ArenaManager.punish(player);
            }
            // Every record is closed and its arena released whatever its state or the end reason,
            // so no arena stays reserved after the event.
            fighter.putInt("state", DONE);
            ArenaManager.release(server, uuid);
        }
    }
}
