/*
 * Gives each participant their own three waves of hostile mobs, spawned around them and tracked by
 * UUID in their player data. Once a second, tick spawns the next wave when none is running or
 * every mob of the current wave has died, and sets progress to the number of waves cleared.
 * onEntityDeath removes dead mobs from the lists and fails a participant who dies. When the quest
 * ends, end discards every mob still listed, in any level, and reward hands out a loot table.
 */
package net.telrelin.quest.impl;

import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.chaoscore.util.Nbt;
import net.telrelin.TelreLin;
import net.telrelin.event.EndReason;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.Tier;
import net.telrelin.quest.QuestEvent;
import net.telrelin.util.PlayerUtil;
import net.telrelin.util.SpawnUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.storage.loot.LootTable;

/** Survive three escalating waves around your position. */
public class WaveDefenseQuest extends QuestEvent {
    private static final int WAVES = 3;
    private static final ResourceKey<LootTable> REWARD =
            TelreLin.lootTable("event/epic/quest_reward");
    /**
     * The pool index is the wave index, so there must be at least WAVES entries. Each mob in a
     * wave is picked uniformly from its pool.
     */
    private static final List<List<EntityType<? extends Mob>>> POOLS = List.of(
            List.of(EntityType.ZOMBIE, EntityType.SKELETON, EntityType.SPIDER),
            List.of(EntityType.ZOMBIE, EntityType.SKELETON, EntityType.CREEPER, EntityType.HUSK),
            List.of(EntityType.VINDICATOR, EntityType.WITCH, EntityType.SKELETON, EntityType.ZOMBIE));

    /**
     * One generator is shared by all instances of this quest. It is used to pick mob types and is
     * passed to spawnNear.
     */
    private final Random random = new Random();

    public WaveDefenseQuest(String path) {
        super(path, Tier.EPIC, 360);
    }

    @Override
    protected int rollGoal(EventContext ctx) {
        return WAVES;
    }

    @Override
    protected void reward(EventInstance instance, ServerPlayer player) {
        PlayerUtil.giveLoot(player, REWARD);
    }

    @Override
    public void tick(EventInstance instance, MinecraftServer server) {
        if (instance.remainingTicks() % 20 != 0) return; // one wave check per second
        for (UUID uuid : instance.participants()) {
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            if (player == null || !player.isAlive() || state(instance, uuid) != 0) continue;
            CompoundTag data = playerData(instance, uuid);
            // wave counts the waves spawned so far; 0 means none yet.
            int wave = Nbt.getInt(data, "wave", 0);
            // A wave is still in progress while any recorded mob has not died. Mobs not found in
            // the player's current level still count, since they may be unloaded or elsewhere.
            if (wave > 0 && aliveMobs(data, PlayerUtil.level(player)) > 0) continue;
            // Wave cleared (or the first wave): record and spawn the next one.
            if (wave > 0) setProgress(instance, player, wave);
            if (wave >= WAVES) continue; // survived them all, just waiting out the clock
            spawnWave(data, player, wave);
            data.putInt("wave", wave + 1);
        }
    }

    private void spawnWave(CompoundTag data, ServerPlayer player, int wave) {
        ServerLevel level = PlayerUtil.level(player);
        List<EntityType<? extends Mob>> pool = POOLS.get(wave);
        ListTag mobs = new ListTag();
        // Gives five mobs in the first wave, seven in the second and nine in the third.
        int count = 3 + 2 * (wave + 1);
        for (int i = 0; i < count; i++) {
            Mob mob = SpawnUtil.spawnNear(level, pool.get(random.nextInt(pool.size())), player,
                    8, 16, MobSpawnType.EVENT, random);
            // A failed spawn is skipped, so the wave can be smaller than count.
            if (mob != null) {
                // Without this the mobs could despawn, which would leave the wave uncleared.
                mob.setPersistenceRequired();
                mobs.add(StringTag.valueOf(mob.getUUID().toString()));
            }
        }
        // Replaces the previous wave's list.
        data.put("mobs", mobs);
    }

    private static int aliveMobs(CompoundTag data, ServerLevel level) {
        ListTag mobs = Nbt.list(data, "mobs");
        int alive = 0;
        for (int i = 0; i < mobs.size(); i++) {
            String id = Nbt.getString(mobs, i, "");
            if (id.isEmpty()) continue;
            Entity entity = level.getEntity(UUID.fromString(id));
            // A missing entity counts as alive. A wave only clears once each listed mob is loaded
            // and dead, or has been removed from the list on death.
            if (entity == null || entity.isAlive()) alive++;
        }
        return alive;
    }

    @Override
    public void onEntityDeath(EventInstance instance, MinecraftServer server, LivingEntity victim, DamageSource source) {
        // A participant's death fails the quest; a wave mob's death removes it from the tracked
        // list.
        String victimId = victim.getUUID().toString();
        for (UUID uuid : instance.participants()) {
            CompoundTag data = playerData(instance, uuid);
            // Every participant's list is searched because the victim could be in any of them.
            // Iterating backwards keeps the indexes valid while removing.
            ListTag mobs = Nbt.list(data, "mobs");
            for (int i = mobs.size() - 1; i >= 0; i--) {
                if (Nbt.getString(mobs, i, "").equals(victimId)) mobs.remove(i);
            }
            data.put("mobs", mobs);
        }
        if (victim instanceof ServerPlayer player && instance.participants().contains(player.getUUID())) {
            fail(instance, player);
        }
    }

    @Override
    public void end(EventInstance instance, MinecraftServer server, net.telrelin.event.EndReason reason) {
        // The superclass end runs first; mob cleanup follows.
        super.end(instance, server, reason);
        // Leave no mobs behind when the quest ends.
        for (UUID uuid : instance.participants()) {
            ListTag mobs = Nbt.list(playerData(instance, uuid), "mobs");
            for (int i = 0; i < mobs.size(); i++) {
                String id = Nbt.getString(mobs, i, "");
                if (id.isEmpty()) continue;
                // Every level is searched because a listed mob may be in a level other than the
                // player's.
                for (ServerLevel level : server.getAllLevels()) {
                    Entity entity = level.getEntity(UUID.fromString(id));
                    if (entity != null) entity.discard();
                }
            }
        }
    }
}
