/*
 * Spawns a boss near the first living target outside an arena, raised by a fixed height and scaled
 * to the player count, plus a set number of minions around it. The boss UUID is kept as a string
 * in instance.data() so onEntityDeath can match the death, drop supply loot, pay a killing player
 * and finish the instance. The boss and minions are tracked under separate keys, and end discards
 * both groups whenever the event stops. start finishes the instance immediately when no target
 * qualifies or the boss cannot be created.
 */
package net.telrelin.event.impl.v12;

import java.util.Set;
import java.util.function.Supplier;

import net.telrelin.TelreLin;
import net.telrelin.arena.ArenaManager;
import net.telrelin.balance.Balance;
import net.telrelin.economy.EconomyRewards;
import net.telrelin.entity.boss.ChaosBoss;
import net.telrelin.event.EndReason;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventType;
import net.telrelin.event.Polarity;
import net.telrelin.event.Scope;
import net.telrelin.event.impl.epic.EpicEvent;
import net.telrelin.util.ChaosText;
import net.telrelin.util.PlayerUtil;
import net.telrelin.util.SpawnUtil;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;

/**
 * A boss spawns near a player outside the arena, together with its minions. The boss is tracked,
 * so when it dies the event ends and drops loot.
 */
public class BossMobEvent extends EpicEvent {
    /**
     * The supplier is resolved only in start, so the entity type is looked up when the event runs
     * rather than when it is constructed.
     */
    private final Supplier<EntityType<? extends ChaosBoss>> type;
    private final EntityType<? extends Mob> minion;
    private final int minions;
    /**
     * The number of blocks the spawn point is raised above the found position.
     */
    private final int height;

    public BossMobEvent(String path, Supplier<EntityType<? extends ChaosBoss>> type,
                        EntityType<? extends Mob> minion, int minions, int height) {
        super(path, Polarity.NEGATIVE, EventType.BOSS, Scope.SHARED_LOCATION, Set.of("boss"));
        this.type = type;
        this.minion = minion;
        this.minions = minions;
        this.height = height;
        // The default duration is 300, read back by rollDuration through the same key.
        param("seconds", 300);
    }

    @Override
    public int rollDuration(EventContext ctx) {
        return seconds(ctx, "seconds");
    }

    @Override
    public boolean canRun(EventContext ctx) {
        // The event can run only if at least one target is in a non-arena level, which matches the
        // filter start uses.
        return ctx.targets().stream().anyMatch(p -> !ArenaManager.isArena(p.level()));
    }

    @Override
    public void start(EventInstance instance, EventContext ctx) {
        // Only the first living target outside an arena is used for placement, aggro and spawn
        // position.
        ServerPlayer target = ctx.targets().stream()
                .filter(p -> p.isAlive() && !ArenaManager.isArena(p.level()))
                .findFirst().orElse(null);
        if (target == null) {
            instance.finish();
            return;
        }
        ServerLevel level = PlayerUtil.level(target);
        ChaosBoss boss = type.get().create(level);
        if (boss == null) {
            instance.finish();
            return;
        }

        java.util.Optional<BlockPos> found = SpawnUtil.findSpawnPos(
                level, target.blockPosition(), 8, 14, ctx.random());
        // If no spawn position is found, the target's own block is used, and both cases are then
        // raised by height.
        BlockPos pos = found.orElse(target.blockPosition()).above(height);

        boss.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5,
                ctx.random().nextFloat() * 360.0F, 0);
        // finalizeSpawn runs before health scaling and addFreshEntity. The scaled health therefore
        // applies to the finalized boss before it enters the world.
        boss.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.EVENT, null);
        // Boss health follows Balance.playerScale of the target count, so more targets mean a
        // tougher boss.
        Balance.scaleHealth(boss, Balance.bossHealth(Balance.playerScale(ctx.targets().size())));
        boss.setTarget(target);
        level.addFreshEntity(boss);
        track(instance, "boss", boss);
        // Deaths are matched against this string, so minion deaths never end the event.
        instance.data().putString("boss_id", boss.getUUID().toString());

        for (int i = 0; i < minions; i++) {
            // Minions land up to 3 blocks away on each horizontal axis and 1 block above the boss
            // position. Failed spawns are skipped and reduce the count.
            Mob mob = SpawnUtil.spawnHostile(level, minion,
                    pos.offset(ctx.random().nextInt(7) - 3, 1, ctx.random().nextInt(7) - 3),
                    target, MobSpawnType.EVENT, ctx.random());
            if (mob != null) {
                track(instance, "minions", mob);
            }
        }

        ctx.server().getPlayerList().broadcastSystemMessage(
                ChaosText.tr("telrelin.boss_mob.arrived", boss.getDisplayName())
                        .withStyle(ChatFormatting.DARK_RED), false);
    }

    @Override
    public void onEntityDeath(EventInstance instance, MinecraftServer server,
                              LivingEntity victim, DamageSource source) {
        // Any death whose UUID differs from the stored boss_id is ignored.
        if (!victim.getUUID().toString().equals(
                net.chaoscore.util.Nbt.getString(instance.data(), "boss_id", ""))) {
            return;
        }
        if (victim.level() instanceof ServerLevel level) {
            // Loot drops at the boss position whether or not a player landed the kill.
            PlayerUtil.dropLoot(level, victim.position(), TelreLin.lootTable("event/rare/supply_drop"));
        }
        // Chips and the kill message go only to a player killer. Deaths from the environment or
        // mobs pay nothing but still end the event.
        if (source.getEntity() instanceof ServerPlayer killer) {
            EconomyRewards.reward(killer, 60, "telrelin.chips.reason.boss");
            server.getPlayerList().broadcastSystemMessage(
                    ChaosText.tr("telrelin.boss_mob.killed", killer.getDisplayName(),
                                    victim.getDisplayName())
                            .withStyle(ChatFormatting.GOLD), false);
        }
        instance.finish();
    }

    @Override
    public void end(EventInstance instance, MinecraftServer server, EndReason reason) {
        // This runs for every end reason, so a timeout also clears a live boss and its remaining
        // minions.
        forEachTracked(instance, "boss", server, V12::discard);
        forEachTracked(instance, "minions", server, V12::discard);
    }
}
