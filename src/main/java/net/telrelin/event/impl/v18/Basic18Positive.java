/*
 * Registers the basic-tier positive events of this set. Timed events get onApply, onTick, onBreak
 * or onRemove callbacks that act on the player, actions run once, flag events pass only a flag
 * name, and the two attribute events go straight to EventRegistry. Several tick callbacks keep
 * per-player NBT state from Basic18Effects.data or inst.data(). They read the previous tick's
 * value before overwriting it, so each tick compares against the one before. Nothing exists until
 * register is called, and the class itself holds no state.
 */
package net.telrelin.event.impl.v18;

import java.util.List;
import java.util.Set;

import net.chaoscore.util.Nbt;
import net.telrelin.event.EventRegistry;
import net.telrelin.event.Polarity;
import net.telrelin.event.Tier;
import net.telrelin.event.impl.basic.AttributeEvent;
import net.telrelin.util.PlayerFlags;
import net.telrelin.util.PlayerUtil;
import net.telrelin.util.WorldUtil;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

final class Basic18Positive {

	/**
	 * Used both as the event id and as the flag name in the double jump registration.
	 */
	static final String DOUBLE_JUMP = "double_jump";

	/**
	 * Pool for five_star_meal: each detected meal draws one entry uniformly with
	 * p.getRandom().nextInt(GOOD.size()).
	 */
	private static final List<Holder<MobEffect>> GOOD = List.of(
			MobEffects.MOVEMENT_SPEED, MobEffects.DIG_SPEED, MobEffects.DAMAGE_BOOST,
			MobEffects.REGENERATION, MobEffects.DAMAGE_RESISTANCE, MobEffects.FIRE_RESISTANCE,
			MobEffects.NIGHT_VISION, MobEffects.ABSORPTION, MobEffects.JUMP, MobEffects.LUCK);

	private Basic18Positive() {}

	static void register() {
		// Stores the meal counter and a food and saturation baseline at apply, so the first tick
		// has values to compare against.
		V18.timed("five_star_meal", Tier.BASIC, Polarity.POSITIVE, 600).onApply((inst, p) -> {
			CompoundTag data = Basic18Effects.data(inst, p);
			data.putInt("meals", 5);
			data.putInt("food", p.getFoodData().getFoodLevel());
			data.putFloat("saturation", p.getFoodData().getSaturationLevel());
		}).onTick((inst, p, age) -> {
			CompoundTag data = Basic18Effects.data(inst, p);
			int food = p.getFoodData().getFoodLevel();
			float sat = p.getFoodData().getSaturationLevel();
			int meals = Nbt.getInt(data, "meals", 0);
			// A meal counts when the food level rose since the last tick, or saturation rose by
			// more than 0.5. The defaults equal the current values, so missing data never counts
			// as a meal. Example: food 14 last tick and 18 now with meals 5 gives a random effect
			// and leaves meals at 4.
			if (meals > 0 && (food > Nbt.getInt(data, "food", food)
					|| sat > Nbt.getFloat(data, "saturation", sat) + 0.5F)) {
				PlayerUtil.effect(p, GOOD.get(p.getRandom().nextInt(GOOD.size())), 1200, 0);
				data.putInt("meals", meals - 1);
				V18.sound(p, SoundEvents.PLAYER_LEVELUP, 0.6F, 1.6F);
				V18.actionBar(p, "telrelin.five_star_meal.left", ChatFormatting.GOLD, meals - 1);
			}
			// The baseline is refreshed on every tick, even after the meals run out, so a rise is
			// always measured from the tick before.
			data.putInt("food", food);
			data.putFloat("saturation", sat);
		});

		V18.flag("thorns_aura", Tier.BASIC, Polarity.POSITIVE, 120, "thorns");
		V18.flag("homing_arrows", Tier.BASIC, Polarity.POSITIVE, 120, "homing");

		V18.timed("hot_kitchen", Tier.BASIC, Polarity.POSITIVE, 180).onTick((inst, p, age) -> {
			ServerLevel level = PlayerUtil.level(p);
			// The UUID in the key keeps each player's furnace list under its own entry in
			// inst.data().
			String key = "furnaces_" + p.getUUID();
			if (age % 40 == 0) { // rescan periodically
				// The scan covers a 33 by 9 by 33 box, which is 9801 positions. Between scans the
				// stored list is reused.
				ListTag found = new ListTag();
				BlockPos center = p.blockPosition();
				for (BlockPos pos : BlockPos.betweenClosed(center.offset(-16, -4, -16), center.offset(16, 4, 16))) {
					if (level.getBlockEntity(pos) instanceof AbstractFurnaceBlockEntity) {
						CompoundTag entry = new CompoundTag();
						entry.putLong("p", pos.asLong());
						found.add(entry);
					}
				}
				inst.data().put(key, found);
			}
			ListTag list = Nbt.list(inst.data(), key);
			for (int i = 0; i < list.size(); i++) {
				BlockPos pos = BlockPos.of(Nbt.getLong(Nbt.compound(list, i), "p", 0));
				// A furnace broken or replaced since the last scan fails this check and is
				// skipped.
				if (!(level.getBlockEntity(pos) instanceof AbstractFurnaceBlockEntity furnace)) continue;
				BlockState state = level.getBlockState(pos);
				for (int k = 0; k < 3; k++) // 4x smelting speed (3 extra ticks/tick)
					AbstractFurnaceBlockEntity.serverTick(level, pos, state, furnace);
				// Flames show once per 20 ticks of age, while the extra smelting runs on every
				// tick.
				if (age % 20 == 0)
					level.sendParticles(ParticleTypes.FLAME, pos.getX() + 0.5, pos.getY() + 1.1, pos.getZ() + 0.5,
							2, 0.2, 0, 0.2, 0.01);
			}
		});

		V18.action("copper_helper", Tier.BASIC, Polarity.POSITIVE, (p, ctx) -> {
			// The spawn can return null, so persistence is set only on a real allay. The three
			// chests are given either way.
			var allay = V18.spawn(p, EntityType.ALLAY, 2, 4, ctx.random());
			if (allay != null) allay.setPersistenceRequired();
			PlayerUtil.giveOrDrop(p, new ItemStack(Items.CHEST, 3));
		});

		V18.flag("lifesteal", Tier.BASIC, Polarity.POSITIVE, 120, "lifesteal");
		V18.flag("rapid_fire", Tier.BASIC, Polarity.POSITIVE, 120, "rapid_fire");

		V18.timed("endless_sprint", Tier.BASIC, Polarity.POSITIVE, 180).onTick((inst, p, age) -> {
			// Removes 0.05 exhaustion on each tick spent sprinting, which offsets the hunger that
			// sprinting adds.
			if (p.isSprinting()) p.getFoodData().addExhaustion(-0.05F);
		});

		V18.timed("auto_replant", Tier.BASIC, Polarity.POSITIVE, 300).onBreak((inst, p, pos, state) -> {
			if (!(state.getBlock() instanceof CropBlock)) return;
			ServerLevel level = PlayerUtil.level(p);
			// The crop's default state is its freshly planted stage. Replanting happens only if
			// the broken spot is now air and that stage can survive there; otherwise nothing
			// happens.
			BlockState seedling = state.getBlock().defaultBlockState();
			if (level.getBlockState(pos).isAir() && seedling.canSurvive(level, pos)) {
				level.setBlockAndUpdate(pos, seedling);
				level.sendParticles(ParticleTypes.HAPPY_VILLAGER, pos.getX() + 0.5, pos.getY() + 0.3,
						pos.getZ() + 0.5, 3, 0.2, 0.1, 0.2, 0);
			}
		});

		V18.timed("healing_aura", Tier.BASIC, Polarity.POSITIVE, 120).onTick((inst, p, age) -> {
			if (age % 40 != 0) return;
			ServerLevel level = PlayerUtil.level(p);
			for (ServerPlayer other : level.players()) {
				// 64 is a squared distance, which gives a radius of 8 blocks. The player is
				// included in level.players(), so they heal too.
				if (other.distanceToSqr(p) <= 64)
					other.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 60, 0));
			}
			level.sendParticles(ParticleTypes.HEART, p.getX(), p.getY() + 1, p.getZ(), 4, 2, 0.5, 2, 0);
		});

		EventRegistry.register(new AttributeEvent("iron_skin", Polarity.POSITIVE, 120, 120,
				Set.of("armor"), AttributeEvent.add(Attributes.ARMOR, 6)));

		V18.timed("wall_climb", Tier.BASIC, Polarity.POSITIVE, 90).onTick((inst, p, age) -> {
			// Holding against a wall pushes the player upward at no less than 0.2 and resets fall
			// damage, while sneaking lets them hold still. Setting hurtMarked makes the server
			// push the new velocity to the client.
			if (p.horizontalCollision && !p.isShiftKeyDown()) {
				var v = p.getDeltaMovement();
				p.setDeltaMovement(v.x, Math.max(v.y, 0.2), v.z);
				p.resetFallDistance();
				p.hurtMarked = true;
			}
		});

		V18.flag(DOUBLE_JUMP, Tier.BASIC, Polarity.POSITIVE, 120, DOUBLE_JUMP);

		V18.timed("dash", Tier.BASIC, Polarity.POSITIVE, 120).onTick((inst, p, age) -> {
			CompoundTag data = Basic18Effects.data(inst, p);
			// Missing data counts as on the ground. The dash fires only on the tick the player
			// leaves the ground while sneaking and moving up, which is a sneak-jump.
			boolean wasGround = Nbt.getBoolean(data, "ground", true);
			data.putBoolean("ground", p.onGround());
			if (wasGround && !p.onGround() && p.isShiftKeyDown() && p.getDeltaMovement().y > 0) {
				var look = p.getLookAngle();
				// Flattens the look vector to horizontal so that the pitch does not change the
				// dash length. The horizontal speed is always 1.6, with a fixed lift of 0.35.
				var v = new Vec3(look.x, 0, look.z).normalize().scale(1.6);
				p.setDeltaMovement(v.x, 0.35, v.z);
				p.hurtMarked = true;
				PlayerUtil.level(p).sendParticles(ParticleTypes.CLOUD, p.getX(), p.getY(), p.getZ(),
						10, 0.3, 0.1, 0.3, 0.05);
				V18.sound(p, SoundEvents.BREEZE_JUMP, 1.0F, 1.2F);
			}
		});

		V18.timed("fire_aura", Tier.BASIC, Polarity.POSITIVE, 90).onTick((inst, p, age) -> {
			// Once per 20 ticks, hostile mobs within 4 blocks that are not fire immune are set
			// burning for 60 ticks.
			if (age % 20 != 0) return;
			ServerLevel level = PlayerUtil.level(p);
			for (Mob mob : WorldUtil.nearby(level, p.position(), 4, Mob.class))
				if (mob instanceof Enemy && !mob.fireImmune()) mob.setRemainingFireTicks(60);
			level.sendParticles(ParticleTypes.FLAME, p.getX(), p.getY() + 1, p.getZ(), 12, 2, 0.5, 2, 0.01);
		});

		V18.flag("storm_strike", Tier.BASIC, Polarity.POSITIVE, 120, "storm");

		V18.action("pet_spa", Tier.BASIC, Polarity.POSITIVE, (p, ctx) -> {
			ServerLevel level = PlayerUtil.level(p);
			int treated = 0;
			// Only pets owned by this player within 48 blocks are treated. Resistance is amplifier
			// 1 for 300 * 20 = 6000 ticks.
			for (var tame : WorldUtil.nearby(level, p.position(), 48, TamableAnimal.class)) {
				if (!tame.isOwnedBy(p)) continue;
				treated++;
				tame.setHealth(tame.getMaxHealth());
				tame.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 300 * 20, 1));
				tame.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 1200, 0));
				level.sendParticles(ParticleTypes.HEART, tame.getX(), tame.getEyeY() + 0.3, tame.getZ(),
						5, 0.3, 0.2, 0.3, 0);
			}
			// When no owned pet was found, four bones are given instead.
			if (treated == 0) PlayerUtil.giveOrDrop(p, new ItemStack(Items.BONE, 4));
		});

		V18.timed("bubble_shield", Tier.BASIC, Polarity.POSITIVE, 600).onApply((inst, p) -> {
			PlayerFlags.set(p, V18Hooks.BUBBLE, 40, 3);
			V18.sound(p, SoundEvents.BUBBLE_COLUMN_UPWARDS_AMBIENT, 1.5F, 1.2F);
		}).onTick((inst, p, age) -> {
			// The tick refreshes BUBBLE only while its count is above zero. Once the count reaches
			// zero the shield stops being renewed, even though the event keeps running.
			if (PlayerFlags.count(p, V18Hooks.BUBBLE) > 0) {
				PlayerFlags.set(p, V18Hooks.BUBBLE, 40);
				if (age % 20 == 0)
					PlayerUtil.level(p).sendParticles(ParticleTypes.BUBBLE, p.getX(), p.getY() + 1,
							p.getZ(), 6, 0.5, 0.7, 0.5, 0);
			}
		}).onRemove((inst, p) -> PlayerFlags.clear(p, V18Hooks.BUBBLE));

		EventRegistry.register(new AttributeEvent("quick_strikes", Polarity.POSITIVE, 120, 120,
				Set.of("attack"), AttributeEvent.multiply(Attributes.ATTACK_SPEED, 0.5)));

		V18.flag("blast_proof", Tier.BASIC, Polarity.POSITIVE, 180, "blast_proof");

	}
}
