/*
 * For each target, spawns a skeleton horse 12 to 18 blocks away, with a skeleton rider that wears
 * a leather helmet and is aimed at that player. Horses are tracked under "horses" and riders under
 * RIDERS, and end() discards both. When a skeleton carrying this instance's owner tag dies to a
 * participant, a tamed, saddled horse is spawned for that killer through WorldUtil.spawnFriendly.
 * That horse is not tracked, so end() leaves it in the world.
 */
package net.telrelin.event.impl.v12;

import java.util.Set;

import net.telrelin.TelreLin;
import net.telrelin.event.ChaosEvent;
import net.telrelin.event.EndReason;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventType;
import net.telrelin.event.Polarity;
import net.telrelin.event.Scope;
import net.telrelin.event.Tier;
import net.telrelin.event.impl.epic.EpicEvent;
import net.telrelin.util.PlayerUtil;
import net.telrelin.util.SpawnUtil;
import net.telrelin.util.WorldUtil;
import net.minecraft.ChatFormatting;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Sends a skeleton riding a skeleton horse after each target. A participant who
 *  kills one of the event's riders gets a tamed, saddled horse. */
public class WildWestEvent extends ChaosEvent {

    private static final String RIDERS = "riders";

    public WildWestEvent(String path) {
        super(TelreLin.id(path), Tier.RARE, Polarity.MIXED, EventType.TIMED, Scope.PER_PLAYER, Set.of());
        param("seconds", 120);
    }

    @Override
    public int rollDuration(EventContext ctx) {
        // Ticks with a ten second floor: 120 gives 2400, and 5 gives 200.
        return Math.max(10, ctx.params().getInt("seconds")) * 20;
    }

    @Override
    public void start(EventInstance instance, EventContext ctx) {
        for (ServerPlayer player : ctx.targets()) {
            ServerLevel level = PlayerUtil.level(player);
            Mob horse = SpawnUtil.spawnNear(level, EntityType.SKELETON_HORSE, player, 12, 18,
                    MobSpawnType.EVENT, ctx.random());
            if (horse == null) {
                continue;
            }
            // The horse is tracked even when no rider could be mounted, so end() still removes it.
            Mob rider = SpawnUtil.rider(horse, EntityType.SKELETON, false);
            EpicEvent.track(instance, "horses", horse);
            if (rider != null) {
                rider.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.LEATHER_HELMET));
                // Zero drop chance keeps the helmet from dropping.
                rider.setDropChance(EquipmentSlot.HEAD, 0);
                rider.setTarget(player);
                rider.addTag("telrelin_event_mob");
                EpicEvent.track(instance, RIDERS, rider);
                // The start message is sent only when a rider exists.
                V12.say(player, "telrelin.wild_west.start", ChatFormatting.GOLD);
            }
        }
    }

    @Override
    public void onEntityDeath(EventInstance instance, MinecraftServer server, LivingEntity victim, DamageSource source) {
        // Only skeletons owned by this event count.
        if (!victim.getTags().contains("telrelin_owner:" + instance.uuid())
                || victim.getType() != EntityType.SKELETON) {
            return;
        }
        // source.getEntity() is the causing entity, so a player's arrow counts as well as a melee
        // hit; killers who are not participants get nothing.
        if (!(source.getEntity() instanceof ServerPlayer killer) || !instance.participants().contains(killer.getUUID())) {
            return;
        }
        // The killer is rewarded with a tamed, saddled horse.
        AbstractHorse horse = WorldUtil.spawnFriendly(killer,
                EntityType.HORSE, h -> {
                    // Tamed to the killer, and later made persistent, so the reward horse does not
                    // despawn.
                    h.tameWithName(killer);
                    h.equipSaddle(new ItemStack(Items.SADDLE), null);
                    h.setPersistenceRequired();
                });
        // The win message is sent only after a successful spawn.
        if (horse != null) {
            V12.say(killer, "telrelin.wild_west.won", ChatFormatting.GREEN);
        }
    }

    @Override
    public void end(EventInstance instance, MinecraftServer server, EndReason reason) {
        EpicEvent.forEachTracked(instance, RIDERS, server, V12::discard);
        EpicEvent.forEachTracked(instance, "horses", server, V12::discard);
    }
}
