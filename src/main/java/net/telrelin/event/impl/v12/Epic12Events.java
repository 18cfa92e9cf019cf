/*
 * Registers the EPIC tier events with EventRegistry, some as dedicated classes and some as generic
 * event classes configured here with lambdas, and also calls ZoneEvents.register. The gravity well
 * uses two hooks that share the instance data. onApply stores one well point per player, and
 * onTick reads it back and calls pull on every tick.
 */
package net.telrelin.event.impl.v12;

import java.util.Set;

import net.chaoscore.item.CoreItems;
import net.chaoscore.util.Nbt;
import net.telrelin.entity.ChaosEntities;
import net.telrelin.entity.boss.ChaosBoss;
import net.telrelin.entity.mob.GoblinEntity;
import net.telrelin.event.EventRegistry;
import net.telrelin.event.Polarity;
import net.telrelin.event.Tier;
import net.telrelin.event.impl.basic.RainEvent;
import net.telrelin.event.impl.basic.TimedPlayerEvent;
import net.telrelin.util.ChaosText;
import net.telrelin.util.PlayerUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Registers EPIC events.
 */
public final class Epic12Events {

	/**
	 * Holds only static members, so it is never instantiated.
	 */
	private Epic12Events() {
	}

	public static void register() {
		// For each chip storm drop position: nextInt(100) < 3 means values 0 to 2, a 3% chance of
		// a creeper. Otherwise a chip drops, worth 10 one time in ten and 1 the rest of the time.
		EventRegistry.register(new RainEvent("chip_storm", Tier.EPIC, Polarity.POSITIVE, 60, 5, (level, pos) -> {
			if (level.getRandom().nextInt(100) < 3) {
				Mob creeper = EntityType.CREEPER.create(level);
				// Entity creation can return null; that drop is then lost instead of being
				// replaced by a chip.
				if (creeper == null)
					return;
				creeper.moveTo(pos.x, pos.y, pos.z, 0, 0);
				creeper.setCustomName(ChaosText.tr("telrelin.chip_storm.creeper"));
				// 400 ticks of Slow Falling is 20 seconds at normal speed, so the creeper floats
				// down rather than dropping.
				creeper.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 400, 0));
				level.addFreshEntity(creeper);
			} else {
				ItemStack chip = new ItemStack(level.getRandom().nextInt(10) == 0 ? CoreItems.CHIP_10 : CoreItems.CHIP_1);
				level.addFreshEntity(new ItemEntity(level, pos.x, pos.y, pos.z, chip));
			}
		}));
		EventRegistry.register(new TaxCollectorEvent("tax_collector"));
		EventRegistry.register(new DoubleOrNothingQuest("stock_market", Tier.EPIC, true));
		// Each goblin the event tracks is given the glowing outline.
		EventRegistry.register(new TrackedMobEvent<GoblinEntity>("golden_goblin", Tier.EPIC, Polarity.POSITIVE,
			90, () -> ChaosEntities.GOBLIN, (instance, goblin, player, ctx) -> goblin.setGlowingTag(true)));
		EventRegistry.register(new BountyEvent("bounty"));
		EventRegistry.register(new ChaosBoxEvent("chaos_boxes"));
		EventRegistry.register(new KingForADayEvent("king_for_a_day"));
		EventRegistry.register(new GladiatorsEvent("gladiators"));
		EventRegistry.register(new BossMobEvent("zombie_titan", () -> ChaosEntities.ZOMBIE_TITAN,
			EntityType.ZOMBIE, 3, 0));
		EventRegistry.register(new BossMobEvent("phantom_king", () -> ChaosEntities.PHANTOM_KING,
			EntityType.PHANTOM, 6, 10));
		EventRegistry.register(new SkyPiratesEvent("sky_pirates"));
		EventRegistry.register(new EvilClonesEvent("evil_clones"));
		EventRegistry.register(new SkyIslandsEvent("sky_islands"));
		EventRegistry.register(new MeteorImpactEvent("meteor_impact"));
		ZoneEvents.register();
		// Normal speed is 20 ticks per second
		EventRegistry.register(new TickRateEvent("time_warp", 40.0F));
		// 40 ticks per second doubles game speed, and 10 halves it.
		EventRegistry.register(new TickRateEvent("slow_motion", 10.0F));
		EventRegistry.register(new TimedPlayerEvent("gravity_well", Tier.EPIC, Polarity.NEGATIVE, 30, 30, Set.of())
			.onApply((instance, player) -> {
				// multiply(1, 0, 1) drops the vertical part of the look direction, so the well
				// sits 5 blocks ahead on the horizontal and 1 block up, however far the player
				// looks up or down.
				Vec3 point = player.position().add(player.getLookAngle().multiply(1, 0, 1).normalize().scale(5)).add(0, 1, 0);
				// The key includes the player's UUID, so each player sharing an instance has a
				// separate well. If the key is missing, onTick falls back to the player's current
				// block.
				instance.data().putLong("well_" + player.getUUID(), BlockPos.containing(point).asLong());
			})
			.onTick((instance, player, age) -> pull(PlayerUtil.level(player), Vec3.atCenterOf(BlockPos.of(
				Nbt.getLong(instance.data(), "well_" + player.getUUID(), player.blockPosition().asLong()))), age)));
	}

	/** Pull nearby items, mobs and non-creative players toward the well; bosses are left alone. */
	static void pull(ServerLevel level, Vec3 point, int age) {
		// Particles are sent only on even ticks, half as often as the pull.
		if (age % 2 == 0)
			level.sendParticles(ParticleTypes.REVERSE_PORTAL, point.x, point.y, point.z, 20, 1.5, 1.5, 1.5, 0.05);
		// inflate(10) makes a cube 20 blocks wide around the point, so corners farther than 10
		// blocks away are still pulled.
		for (Entity entity : level.getEntitiesOfClass(Entity.class, new AABB(point, point).inflate(10))) {
			if (entity instanceof ChaosBoss || entity.isSpectator()
				|| (entity instanceof ServerPlayer p && p.isCreative()))
				continue;
			// Only dropped items, mobs and players are moved; other entities such as projectiles
			// are left alone.
			if (!(entity instanceof ItemEntity) && !(entity instanceof Mob) && !(entity instanceof ServerPlayer))
				continue;
			Vec3 pull = point.subtract(entity.position());
			double distance = pull.length();
			// Entities within 0.8 blocks of the centre get no push, so the well stops pulling once
			// they reach it.
			if (distance < 0.8)
				continue;
			// The 0.07 added each tick stacks with the current velocity, so an entity speeds up
			// the longer it stays in range. hurtMarked makes the server send the new velocity to
			// clients. The fall distance reset stops the pull from leading to fall damage.
			entity.setDeltaMovement(entity.getDeltaMovement().add(pull.normalize().scale(0.07)));
			entity.hurtMarked = true;
			entity.resetFallDistance();
		}
	}

}
