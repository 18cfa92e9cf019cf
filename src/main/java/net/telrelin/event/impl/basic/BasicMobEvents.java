/*
 * Registers the basic-tier hostile mob events with EventRegistry, mostly through a helper that
 * wraps one mob type and a min/max cluster size in a non-localized SpawnMobsEvent. Many entries
 * chain airborne with a number, or customize with a callback that gets each spawned mob and a
 * random source and changes its gear, effects, age or riders. One event acts on the player instead
 * and places two timed rings of evoker fangs. No event exists until register() runs.
 */
package net.telrelin.event.impl.basic;

import java.util.Set;

import net.telrelin.event.EventRegistry;
import net.telrelin.event.Polarity;
import net.telrelin.event.Tier;
import net.telrelin.util.PlayerUtil;
import net.telrelin.util.SpawnUtil;
import net.telrelin.util.WorldUtil;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;

/** Registers the basic-tier hostile mob events. */
final class BasicMobEvents {

	/**
	 * Only static registration code lives here, so no instances are made.
	 */
	private BasicMobEvents() {}

	/** Registers a non-localized spawn event for a cluster of one mob type. */
	private static SpawnMobsEvent mob(String path, EntityType<? extends Mob> type, int min, int max) {
		// The min and max pass through unchanged, and the registered result is returned so calls
		// can chain customize or airborne.
		return EventRegistry.register(new SpawnMobsEvent(path, SpawnMobsEvent.mobs(type), min, max).localized(false));
	}

	static void register() {
		mob("baby_zombies", EntityType.ZOMBIE, 3, 6).customize((m, r) -> m.setBaby(true));
		mob("drowned_ambush", EntityType.DROWNED, 2, 4).customize((m, r) -> {
			// Each drowned gets a trident only when nextInt(3) returns 0, one of its three
			// outcomes.
			if (r.nextInt(3) == 0) m.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.TRIDENT));
		});
		mob("husk_horde", EntityType.HUSK, 3, 5);
		mob("stray_volley", EntityType.STRAY, 2, 4);
		mob("bogged_swamp", EntityType.BOGGED, 2, 4);
		mob("silverfish_swarm", EntityType.SILVERFISH, 6, 10);
		mob("endermite_swarm", EntityType.ENDERMITE, 4, 7);
		mob("slime_bounce", EntityType.SLIME, 2, 4);
		mob("magma_cubes", EntityType.MAGMA_CUBE, 2, 4);
		mob("phantom_flock", EntityType.PHANTOM, 2, 4).airborne(10);
		// Equal min and max give a fixed group of exactly three bees.
		mob("angry_bees", EntityType.BEE, 3, 3);
		mob("hostile_wolves", EntityType.WOLF, 2, 4);
		mob("polar_bear_rage", EntityType.POLAR_BEAR, 1, 1);
		mob("zombie_villagers", EntityType.ZOMBIE_VILLAGER, 2, 4);
		mob("vex_trio", EntityType.VEX, 3, 3).airborne(2).customize((m, r) -> {
			// 600 ticks is 30 seconds at 20 ticks per second, after which each vex dies.
			if (m instanceof Vex v) v.setLimitedLife(600);
		});
		mob("spider_jockeys", EntityType.SPIDER, 1, 3).customize((m, r) -> SpawnUtil.rider(m, EntityType.SKELETON, false));
		mob("chicken_jockeys", EntityType.CHICKEN, 2, 3).customize((m, r) -> SpawnUtil.rider(m, EntityType.ZOMBIE, true));
		mob("pillager_scouts", EntityType.PILLAGER, 2, 2);
		mob("angry_piglins", EntityType.ZOMBIFIED_PIGLIN, 3, 5);
		mob("zoglin_charge", EntityType.ZOGLIN, 1, 1);
		mob("piglin_brutes", EntityType.PIGLIN_BRUTE, 2, 2).customize((m, r) -> SpawnUtil.noZombification(m));
		mob("blaze_trio", EntityType.BLAZE, 3, 3).airborne(2);
		mob("ghast_visitor", EntityType.GHAST, 1, 1).airborne(8);
		mob("shulker_turret", EntityType.SHULKER, 1, 1);
		mob("breeze_gust", EntityType.BREEZE, 1, 2);
		mob("cave_spider_nest", EntityType.CAVE_SPIDER, 5, 5);

		// 12000 ticks is ten minutes, and the two false flags mark the effect non-ambient with
		// particles hidden, so no particles show where the zombie is.
		mob("invisible_zombies", EntityType.ZOMBIE, 2, 4)
			.customize((m, r) -> m.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 12000, 0, false, false)));
		mob("armored_zombies", EntityType.ZOMBIE, 2, 4).customize((m, r) -> {
			m.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
			m.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
			m.setItemSlot(EquipmentSlot.LEGS, new ItemStack(Items.IRON_LEGGINGS));
			m.setItemSlot(EquipmentSlot.FEET, new ItemStack(Items.IRON_BOOTS));
		});
		mob("speedy_skeletons", EntityType.SKELETON, 2, 3)
			.customize((m, r) -> m.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 12000, 1)));
		mob("killer_bunny", EntityType.RABBIT, 1, 1).customize((m, r) -> KillerBunny.make(m));
		mob("witch_bats", EntityType.WITCH, 1, 1).customize((m, r) -> {
			for (int i = 0; i < 5; i++) {
				// create can return null, so a failed bat is skipped and fewer than five may
				// appear, each 1.5 blocks above the witch with a random yaw.
				Mob bat = EntityType.BAT.create(m.level());
				if (bat != null) {
					bat.moveTo(m.getX(), m.getY() + 1.5, m.getZ(), r.nextFloat() * 360.0f, 0.0f);
					m.level().addFreshEntity(bat);
				}
			}
		});
		// Registered directly, keeping the default localization setting.
		EventRegistry.register(new SpawnMobsEvent("creeper_pair",
			SpawnMobsEvent.mobs(EntityType.CREEPER), 2, 2));
		mob("skeleton_snipers", EntityType.SKELETON, 2, 2).customize((m, r) -> {
			ItemStack bow = new ItemStack(Items.BOW);
			// The enchantment lookup goes through the server, so outside a ServerLevel the
			// skeleton keeps a plain bow.
			if (m.level() instanceof ServerLevel level) {
				bow.enchant(WorldUtil.enchantment(level.getServer(), Enchantments.POWER), 2);
			}
			m.setItemSlot(EquipmentSlot.MAINHAND, bow);
		});
		mob("baby_piglins", EntityType.PIGLIN, 3, 4).customize((m, r) -> {
			m.setBaby(true);
			SpawnUtil.noZombification(m);
		});

		// Two rings of evoker fangs around the player, the outer ring striking later.
		EventRegistry.register(new PlayerActionEvent("evoker_fangs", Tier.BASIC, Polarity.NEGATIVE, Set.of(),
			(p, ctx) -> {
				ServerLevel level = PlayerUtil.level(p);
				for (int ring = 0; ring < 2; ring++) {
					// Ring 0 places 6 fangs at radius 1.5 with a delay of 10; ring 1 places 10
					// fangs at radius 3.0 with a delay of 18, so the outer ring strikes later.
					int count = 6 + ring * 4;
					double radius = 1.5 + ring * 1.5;
					for (int i = 0; i < count; i++) {
						// Spacing is even per ring: 2π/6 apart on the inner ring and 2π/10 on the
						// outer.
						double angle = 2 * Math.PI * i / count;
						// The fangs stay at the player's height and get no owner, so each uses the
						// angle as its facing.
						level.addFreshEntity(new EvokerFangs(level, p.getX() + Math.cos(angle) * radius, p.getY(),
							p.getZ() + Math.sin(angle) * radius, (float) angle, 10 + ring * 8, null));
					}
				}
			}));
	}
}
