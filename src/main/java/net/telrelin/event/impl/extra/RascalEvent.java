/*
 * Spawns, for each living target outside an arena, a speed-boosted villager named as a rascal next
 * to a primed TNT, then steers it away from that player until the event ends. start links each
 * villager's UUID to its player's UUID in the instance data under a "target_" key. tick reads that
 * link every 20 ticks to pick the player to flee from, and onEntityDeath uses the key's presence
 * to tell rascals apart from ordinary villagers. end discards every villager tracked under
 * RASCALS, so none outlive the event.
 */
package net.telrelin.event.impl.extra;

import java.util.Set;
import java.util.UUID;

import net.chaoscore.util.Nbt;
import net.telrelin.TelreLin;
import net.telrelin.arena.ArenaManager;
import net.telrelin.event.ChaosEvent;
import net.telrelin.event.EndReason;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventType;
import net.telrelin.event.Polarity;
import net.telrelin.event.Scope;
import net.telrelin.event.Tier;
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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

/**
 * A fast rascal villager spawns near each target, next to a lit TNT, and keeps running away
 * from that player. Killing it as a player drops TNT and firework rockets.
 */
public class RascalEvent extends ChaosEvent {

    /**
     * Key under which spawned villagers are tracked; start, tick and end must all pass this same
     * key.
     */
    private static final String RASCALS = "rascals";

    public RascalEvent(String path) {
        super(TelreLin.id(path), Tier.BASIC, Polarity.NEGATIVE, EventType.TIMED, Scope.PER_PLAYER, Set.of());
    }

    @Override
    public int rollDuration(EventContext ctx) {
        // Fixed length in ticks: 600 ticks is 30 seconds at the normal 20 ticks per second, the
        // same span as the speed effect given to each villager.
        return 600;
    }

    @Override
    public void start(EventInstance instance, EventContext ctx) {
        for (ServerPlayer player : ctx.targets()) {
            // Dead players and players standing in an arena level get no rascal.
            if (!player.isAlive() || ArenaManager.isArena(player.level())) {
                continue;
            }
            ServerLevel level = PlayerUtil.level(player);
            // When no spawn position is found, the villager and the TNT appear at the player's own
            // block.
            BlockPos pos = SpawnUtil.findSpawnPos(level, player.blockPosition(), 2, 3, ctx.random())
                    .orElse(player.blockPosition());

            Villager villager = EntityType.VILLAGER.create(level);
            // Creation can return null; that player is then skipped entirely and gets no TNT or
            // message either.
            if (villager == null) {
                continue;
            }
            villager.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0, 0);
            villager.setCustomName(ChaosText.tr("entity.telrelin.rascal").withStyle(ChatFormatting.RED));
            // Amplifier 1 is the second speed level; ambient and visible are both false, so the
            // effect shows no particles.
            villager.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 600, 1, false, false));
            level.addFreshEntity(villager);
            // Tracked under RASCALS so that tick can steer it and end can remove it.
            EpicEvent.track(instance, RASCALS, villager);

            // Lit TNT left at the spawn spot.
            PrimedTnt tnt = new PrimedTnt(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, null);
            // 80 ticks gives the player about four seconds before the blast.
            tnt.setFuse(80);
            level.addFreshEntity(tnt);

            // Maps the villager UUID to the target player UUID as strings; tick parses this back,
            // and onEntityDeath treats a villager as a rascal only when this key exists.
            instance.data().putString("target_" + villager.getUUID(), player.getUUID().toString());
            player.sendSystemMessage(ChaosText.tr("telrelin.rascal.lit").withStyle(ChatFormatting.RED), true);
        }
    }

    @Override
    public void tick(EventInstance instance, MinecraftServer server) {
        // Steering runs once per second, only when the remaining ticks are a multiple of 20.
        if (instance.remainingTicks() % 20 != 0) {
            return;
        }
        EpicEvent.forEachTracked(instance, RASCALS, server, entity -> {
            if (!(entity instanceof Villager villager) || !villager.isAlive()) {
                return;
            }
            String targetId = Nbt.getString(instance.data(), "target_" + villager.getUUID(), "");
            ServerPlayer target = targetId.isEmpty() ? null
                    : server.getPlayerList().getPlayer(UUID.fromString(targetId));
            // A target who is offline or in another dimension leaves the villager without a new
            // goal on this pass.
            if (target == null || target.level() != villager.level()) {
                return;
            }
            // Keep running away from the targeted player.
            Vec3 away = villager.position().subtract(target.position()).multiply(1, 0, 1).normalize().scale(16);
            // The goal keeps the villager's current height; 1.2 is the speed modifier passed to
            // navigation.
            villager.getNavigation().moveTo(villager.getX() + away.x, villager.getY(), villager.getZ() + away.z, 1.2);
        });
    }

    @Override
    public void onEntityDeath(EventInstance instance, MinecraftServer server, LivingEntity victim,
                              DamageSource source) {
        // The target_ key check limits drops to rascals spawned by this instance.
        if (!(victim instanceof Villager)
                || !instance.data().contains("target_" + victim.getUUID())) {
            return;
        }
        // Only kills whose credited entity is a server player drop loot; deaths with no player
        // credited drop nothing extra.
        if (source.getEntity() instanceof ServerPlayer && victim.level() instanceof ServerLevel level) {
            // Killed by a player: drop TNT and rockets.
            BlockPos pos = victim.blockPosition();
            Block.popResource(level, pos, new ItemStack(Items.TNT, 3));
            Block.popResource(level, pos, new ItemStack(Items.FIREWORK_ROCKET, 5));
        }
    }

    @Override
    public void end(EventInstance instance, MinecraftServer server, EndReason reason) {
        // Runs for every end reason; discard removes the rascals without a death, so onEntityDeath
        // drops nothing for them.
        EpicEvent.forEachTracked(instance, RASCALS, server, Entity::discard);
    }
}
