/*
 * Registers harmless basic-tier, mixed-polarity prank events, mostly as timed events built through
 * V18 with apply, tick, end and remove hooks, plus a few one-shot actions, a flag and one rain
 * event. Timed events that spawn or borrow entities record them with V18.track, so later ticks can
 * read them back with V18.tracked and the end hook can clean them up. Tick hooks gate their work
 * on the event age with modulo checks. State that must outlive a single hook is kept in the
 * FAKE_BOSSES map or in marks on item stacks, and the remove hook reads it back.
 */
package net.telrelin.event.impl.v18;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.chaoscore.util.Nbt;
import net.telrelin.entity.ChaosEntities;
import net.telrelin.event.EventRegistry;
import net.telrelin.event.Polarity;
import net.telrelin.event.Tier;
import net.telrelin.event.impl.basic.RainEvent;
import net.telrelin.item.ChaosItems;
import net.telrelin.util.ChaosText;
import net.telrelin.util.PlayerUtil;
import net.telrelin.util.WorldUtil;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Harmless basic-tier pranks: parades, decorations, sound pranks and illusions. */
final class Basic18Pranks {

	/**
	 * Holds only static registration code, so it is never instantiated.
	 */
	private Basic18Pranks() {}

	/**
	 * Each statement registers one event by id; the lambdas inside run later, when the event is
	 * applied, ticks, ends or is removed, not during this call.
	 */
	static void register() {
		// --- entity parades ----------------------------------------------------
		V18.timed("duck_parade", Tier.BASIC, Polarity.MIXED, 120)
			.onApply((e, player) -> {
				// nextInt(5) yields 0 to 4, so 6 to 10 ducks are spawned.
				int n = 6 + player.getRandom().nextInt(5);
				// Every duck is tracked so that onTick can steer it and removeSpawned can clear it
				// at the end.
				for (int i = 0; i < n; i++) V18.track(e, V18.spawn(player, ChaosEntities.MALLARD, 2, 6, new Random()));
			})
			.onTick((e, player, age) -> {
				// Ducks are steered only on every tenth tick of age.
				if (age % 10 != 0) return;
				int i = 0;
				for (Entity ent : V18.tracked(e, player.level().getServer())) {
					// Skips non-mobs and ducks that are no longer in the player's level, since
					// navigating toward the player across levels makes no sense.
					if (!(ent instanceof Mob duck) || duck.level() != player.level()) continue;
					// A squared distance of 9 means ducks farther than 3 blocks walk back toward
					// the player.
					if (duck.distanceToSqr(player) > 9) duck.getNavigation().moveTo(player, 1.3);
					// Quacks are staggered: age is a multiple of 10 here, so age % 40 is 0, 10, 20
					// or 30, and duck i quacks only in the slot (i % 4) * 10. For example, duck 0
					// quacks at ages 0, 40, 80 and duck 1 at 10, 50, 90, so about a quarter of the
					// ducks quack at once.
					if (age % 40 == (i++ % 4) * 10) V18.sound(PlayerUtil.level(player), duck.blockPosition(), SoundEvents.CHICKEN_AMBIENT, 0.8f, 1.6f);
				}
			})
			.onEnd(V18::removeSpawned);

		V18.timed("conga_line", Tier.BASIC, Polarity.MIXED, 60)
			.onApply((e, player) -> {
				// Three chickens are always spawned and tracked first, so they lead the line.
				for (int i = 0; i < 3; i++) V18.track(e, V18.spawn(player, EntityType.CHICKEN, 3, 6, new Random()));
				for (Animal a : WorldUtil.nearby(PlayerUtil.level(player), player.position(), 16, Animal.class)) {
					// The tracked list is re-read each pass, so nearby animals are recruited only
					// until the line holds 8 entities, which with the 3 chickens means up to 5
					// borrowed animals.
					if (V18.tracked(e, player.level().getServer()).size() >= 8) break;
					// Animals carrying the event-mob tag are skipped rather than borrowed.
					if (!a.getTags().contains("telrelin_event_mob")) V18.track(e, a);
				}
			})
			.onTick((e, player, age) -> {
				if (age % 10 != 0) return;
				// The first mob follows the player; each next one follows the mob before it.
				Entity leader = player;
				for (Entity ent : V18.tracked(e, player.level().getServer())) {
					if (!(ent instanceof Mob mob) || mob.level() != player.level()) continue;
					// Each mob closes in once it is more than 2 blocks (squared distance 4) from
					// the entity ahead of it.
					if (mob.distanceToSqr(leader) > 4) mob.getNavigation().moveTo(leader, 1.2);
					leader = mob;
				}
				// A bass note plays every 40 ticks as the beat.
				if (age % 40 == 0) V18.sound(player, SoundEvents.NOTE_BLOCK_BASS.value(), 1f, 1f);
			})
			.onEnd((e, server) -> {
				// Only entities with the event-mob tag are discarded, so animals recruited from
				// the world are left alive when the line ends.
				for (Entity ent : V18.tracked(e, server))
					if (ent.getTags().contains("telrelin_event_mob")) V18.discard(ent);
			});

		V18.timed("peekaboo", Tier.BASIC, Polarity.MIXED, 60)
			.onTick((e, player, age) -> {
				// The head reappears in a new spot every 60 ticks.
				if (age % 60 != 0) return;
				// Removing the previous stand and clearing the SPAWNED list keeps at most one
				// stand alive, so the next track call starts from an empty list.
				V18.removeSpawned(e, player.level().getServer());
				e.data().remove(V18.SPAWNED);
				ServerLevel level = PlayerUtil.level(player);
				ArmorStand stand = EntityType.ARMOR_STAND.create(level);
				// create can return null; in that case this cycle shows no head.
				if (stand == null) return;
				// A random angle on a 5-block circle: for example an angle of 0 gives an offset of
				// +5 on X and 0 on Z, with the cast truncating fractions toward zero.
				double angle = player.getRandom().nextDouble() * Math.PI * 2;
				BlockPos spot = V18.ground(level, player.getBlockX() + (int) (Math.cos(angle) * 5),
					player.getBlockY(), player.getBlockZ() + (int) (Math.sin(angle) * 5));
				// If no ground spot is found, this cycle is skipped.
				if (spot == null) return;
				stand.moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, 0, 0);
				stand.setInvisible(true);
				stand.setInvulnerable(true);
				ItemStack head = new ItemStack(Items.PLAYER_HEAD);
				// The head carries the player's own profile, so it shows that player's face.
				head.set(DataComponents.PROFILE, new ResolvableProfile(player.getGameProfile()));
				stand.setItemSlot(EquipmentSlot.HEAD, head);
				// The stand is turned so that the head stares at the player's eyes.
				stand.lookAt(EntityAnchorArgument.Anchor.EYES, player.getEyePosition());
				level.addFreshEntity(stand);
				V18.track(e, stand);
				V18.sound(level, spot, SoundEvents.ITEM_PICKUP, 1f, 0.6f);
			})
			.onEnd(V18::removeSpawned);

		V18.timed("chicken_hat", Tier.BASIC, Polarity.MIXED, 120)
			.onApply((e, player) -> {
				Mob chicken = EntityType.CHICKEN.create(PlayerUtil.level(player));
				if (chicken == null) return;
				chicken.moveTo(player.getX(), player.getY() + 2, player.getZ(), 0, 0);
				PlayerUtil.level(player).addFreshEntity(chicken);
				// The second argument forces the ride, so the chicken sits on the player.
				chicken.startRiding(player, true);
				V18.track(e, chicken);
			})
			.onTick((e, player, age) -> {
				// An egg drops at ages 150, 450, 750 and so on, every 300 ticks offset by 150.
				if (age % 300 != 150) return;
				PlayerUtil.level(player).addFreshEntity(new ItemEntity(PlayerUtil.level(player), player.getX(), player.getY() + 2, player.getZ(), new ItemStack(Items.EGG)));
				V18.sound(player, SoundEvents.CHICKEN_EGG, 1f, 1f);
			})
			.onEnd(V18::removeSpawned);

		V18.timed("fan_club", Tier.BASIC, Polarity.MIXED, 60)
			.onTick((e, player, age) -> {
				if (age % 10 != 0) return;
				// Hostile mobs are left alone; every other mob within 12 blocks stares, follows
				// beyond 3 blocks and, when on the ground, hops with a 1 in 4 chance each check.
				for (Mob mob : WorldUtil.nearby(PlayerUtil.level(player), player.position(), 12, Mob.class)) {
					if (mob instanceof Enemy) continue;
					mob.getLookControl().setLookAt(player);
					if (mob.distanceToSqr(player) > 9) mob.getNavigation().moveTo(player, 1.1);
					if (mob.onGround() && mob.getRandom().nextInt(4) == 0)
						mob.setDeltaMovement(mob.getDeltaMovement().add(0, 0.4, 0));
				}
			});

		// --- group effects -----------------------------------------------------
		V18.action("applause", Tier.BASIC, Polarity.MIXED, (player, c) -> {
			ServerLevel level = PlayerUtil.level(player);
			for (AbstractVillager v : WorldUtil.nearby(level, player.position(), 32, AbstractVillager.class)) {
				// Green sparkles are spawned just above each villager's head within 32 blocks, and
				// each one looks at the player and gets a small upward push.
				level.sendParticles(ParticleTypes.HAPPY_VILLAGER, v.getX(), v.getEyeY() + 0.5, v.getZ(), 8, 0.4, 0.3, 0.4, 0);
				v.getLookControl().setLookAt(player);
				v.setDeltaMovement(v.getDeltaMovement().add(0, 0.4, 0));
			}
			// 80 totem particles burst over the player's head.
			level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, player.getX(), player.getY() + 2.5, player.getZ(), 80, 1, 0.6, 1, 0.3);
			V18.sound(player, SoundEvents.VILLAGER_CELEBRATE, 1.5f, 1f);
			V18.sound(player, SoundEvents.FIREWORK_ROCKET_TWINKLE, 1f, 1.2f);
		});

		V18.timed("musical_steps", Tier.BASIC, Polarity.MIXED, 90)
			.onTick((e, player, age) -> {
				// Notes play at most every 6 ticks, and only while the player is on the ground.
				if (age % 6 != 0 || !player.onGround()) return;
				// Horizontal speed squared below 0.003, about 0.055 blocks per tick, counts as
				// standing still, so no note plays.
				if (player.getDeltaMovement().horizontalDistanceSqr() < 0.003) return;
				// k in 0 to 24 gives pitch 2^((k-12)/12), a semitone scale from 0.5 to 2.0; for
				// example k = 12 gives 1.0 and k = 24 gives 2.0.
				float pitch = (float) Math.pow(2, (player.getRandom().nextInt(25) - 12) / 12.0);
				V18.sound(player, SoundEvents.NOTE_BLOCK_HARP.value(), 0.8f, pitch);
				PlayerUtil.level(player).sendParticles(ParticleTypes.NOTE, player.getX(), player.getY() + 0.2, player.getZ(), 1, 0.2, 0, 0.2, 1);
			});

		V18.timed("flower_trail", Tier.BASIC, Polarity.MIXED, 120)
			.onTick((e, player, age) -> {
				if (age % 8 != 0 || !player.onGround()) return;
				var level = PlayerUtil.level(player);
				// Offsets of -1, 0 or 1 on X and Z pick one of the 9 blocks around the player's
				// feet at the same height.
				BlockPos spot = player.blockPosition().offset(player.getRandom().nextInt(3) - 1, 0, player.getRandom().nextInt(3) - 1);
				BlockState flower = FLOWERS.get(player.getRandom().nextInt(FLOWERS.size())).defaultBlockState();
				// A flower is placed only into air and only where it could survive, so existing
				// blocks are never replaced.
				if (!level.getBlockState(spot).isAir() || !flower.canSurvive(level, spot)) return;
				level.setBlockAndUpdate(spot, flower);
			});

		V18.timed("fake_lag", Tier.BASIC, Polarity.MIXED, 60)
			.onTick((e, player, age) -> {
				var data = Basic18Effects.data(e, player);
				// The player's position is saved every 20 ticks.
				if (age % 20 == 0) {
					data.putDouble("x", player.getX());
					data.putDouble("y", player.getY());
					data.putDouble("z", player.getZ());
				}
				// Snap the player back to the last saved position if it is still close by.
				if (age % 100 == 50 && data.contains("x")) {
					// The current coordinates serve as fallbacks if a key is missing.
					double x = Nbt.getDouble(data, "x", player.getX());
					double y = Nbt.getDouble(data, "y", player.getY());
					double z = Nbt.getDouble(data, "z", player.getZ());
					if (player.distanceToSqr(x, y, z) < 100) player.teleportTo(x, y, z);
				}
			});

		V18.timed("fake_rain", Tier.BASIC, Polarity.MIXED, 60)
			.onTick((e, player, age) -> {
				ServerLevel level = PlayerUtil.level(player);
				// This overload sends the particles only to this player, so no one else sees the
				// rain; 25 drops fall every other tick from 4 blocks above, spread 6 blocks
				// sideways.
				if (age % 2 == 0)
					level.sendParticles(player, ParticleTypes.FALLING_WATER, false, player.getX(), player.getY() + 4, player.getZ(), 25, 6, 1, 6, 0);
				if (age % 40 == 0) WorldUtil.playSoundTo(player, SoundEvents.WEATHER_RAIN, Vec3.ZERO, 0.6f, 1f);
			});

		// --- decorations and sound pranks -------------------------------------
		EventRegistry.register(new RainEvent("pumpkin_rain", Tier.BASIC, Polarity.MIXED, 20, 6,
			(level, d) -> level.addFreshEntity(new ItemEntity(level, d.x, d.y, d.z,
				new ItemStack(level.getRandom().nextInt(4) == 0 ? Items.CARVED_PUMPKIN : Items.PUMPKIN)))));

		V18.action("silly_names", Tier.BASIC, Polarity.MIXED, (player, c) -> {
			for (Mob mob : WorldUtil.nearby(PlayerUtil.level(player), player.position(), 24, Mob.class)) {
				// Mobs that already have a name keep it.
				if (mob.hasCustomName()) continue;
				// The index runs from 0 to SILLY_NAMES - 1, selecting one of the numbered
				// translation keys.
				mob.setCustomName(ChaosText.tr("telrelin.silly_name." + c.random().nextInt(SILLY_NAMES)));
				mob.setCustomNameVisible(true);
			}
		});

		V18.action("fake_advancement", Tier.BASIC, Polarity.MIXED, (player, c) -> {
			Component toast = ChaosText.tr("telrelin.fake_advancement.name").withStyle(ChatFormatting.DARK_PURPLE);
			// The line reuses the built-in challenge-advancement chat format with the player's
			// name and the fake title, and is sent to every online player.
			Component line = Component.translatable("chat.type.advancement.challenge", player.getDisplayName(), toast);
			for (ServerPlayer p : c.server().getPlayerList().getPlayers()) p.sendSystemMessage(line);
			V18.sound(player, SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1f);
		});

		// --- illusions ---------------------------------------------------------
		V18.timed("fake_boss", Tier.BASIC, Polarity.MIXED, 20)
			.onApply((e, player) -> {
				ServerBossEvent bossBar = new ServerBossEvent(Component.translatable("entity.minecraft.ender_dragon"),
					BossEvent.BossBarColor.PINK, BossEvent.BossBarOverlay.PROGRESS);
				bossBar.addPlayer(player);
				// The bar is kept under the player's UUID so that onRemove can find it and hide it
				// again.
				FAKE_BOSSES.put(player.getUUID(), bossBar);
				V18.sound(player, SoundEvents.ENDER_DRAGON_GROWL, 1f, 1f);
			})
			.onRemove((e, player) -> {
				ServerBossEvent bossBar = FAKE_BOSSES.remove(player.getUUID());
				// A missing entry gives null, and in that case there is nothing to hide.
				if (bossBar != null) bossBar.removeAllPlayers();
				V18.say(player, "telrelin.fake_boss.kidding", ChatFormatting.LIGHT_PURPLE);
			});

		V18.timed("fake_chips", Tier.BASIC, Polarity.MIXED, 30)
			.onApply((e, player) -> {
				V18.say(player, "telrelin.fake_chips.found", ChatFormatting.GOLD);
				V18.sound(player, SoundEvents.PLAYER_LEVELUP, 1f, 1.2f);
			})
			.onRemove((e, player) -> V18.say(player, "telrelin.fake_chips.chocolate", ChatFormatting.YELLOW));

		V18.timed("fake_legendary", Tier.BASIC, Polarity.MIXED, 60)
			.onApply((e, player) -> {
				// The blade is marked with FAKE_ITEM so the remove hook can find and take it back.
				PlayerUtil.giveOrDrop(player, PlayerUtil.mark(new ItemStack(ChaosItems.THUNDER_BLADE), FAKE_ITEM));
				V18.say(player, "telrelin.fake_legendary.got", ChatFormatting.GOLD);
			})
			.onRemove((e, player) -> {
				// The stick is handed out only when at least one marked blade was actually
				// removed.
				if (PlayerUtil.removeMarked(player, FAKE_ITEM) > 0) {
					ItemStack stick = new ItemStack(Items.STICK);
					stick.set(DataComponents.CUSTOM_NAME, ChaosText.tr("telrelin.fake_legendary.stick"));
					PlayerUtil.giveOrDrop(player, stick);
					V18.say(player, "telrelin.fake_legendary.gone", ChatFormatting.YELLOW);
				}
			});

		// --- thoughts and text -------------------------------------------------
		V18.flag("backwards_chat", Tier.BASIC, Polarity.MIXED, 120, BACKWARDS);

		V18.timed("silly_item_names", Tier.BASIC, Polarity.MIXED, 60)
			.onApply((e, player) -> {
				// Only the main inventory list is renamed, while the remove hook checks every slot
				// of the container.
				for (ItemStack stack : player.getInventory().items) {
					// Stacks that already have a name or custom data are skipped; the remove hook
					// clears both CUSTOM_NAME and CUSTOM_DATA from marked stacks, so taking only
					// plain stacks means nothing else is lost.
					if (stack.isEmpty() || stack.has(DataComponents.CUSTOM_NAME) || stack.has(DataComponents.CUSTOM_DATA)) continue;
					stack.set(DataComponents.CUSTOM_NAME, ChaosText.tr("telrelin.silly_item." + player.getRandom().nextInt(SILLY_NAMES)));
					PlayerUtil.mark(stack, SILLY_ITEM);
				}
			})
			.onRemove((e, player) -> {
				for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
					ItemStack stack = player.getInventory().getItem(i);
					if (PlayerUtil.isMarked(stack, SILLY_ITEM)) {
						stack.remove(DataComponents.CUSTOM_NAME);
						stack.remove(DataComponents.CUSTOM_DATA);
					}
				}
			});

		V18.timed("wrong_sounds", Tier.BASIC, Polarity.MIXED, 120)
			.onTick((e, player, age) -> {
				if (age % 40 != 0) return;
				var level = PlayerUtil.level(player);
				for (Mob mob : WorldUtil.nearby(level, player.position(), 16, Mob.class)) {
					// Every 40 ticks each mob within 16 blocks makes a random wrong sound with a 1
					// in 3 chance.
					if (mob.getRandom().nextInt(3) != 0) continue;
					var sound = WRONG_SOUNDS.get(mob.getRandom().nextInt(WRONG_SOUNDS.size()));
					// A null player means the sound is played for every nearby listener, including
					// the target.
					level.playSound(null, mob.getX(), mob.getY(), mob.getZ(), sound, SoundSource.NEUTRAL, 1f, 1f);
				}
			});

		V18.timed("villager_dance", Tier.BASIC, Polarity.MIXED, 30)
			.onTick((e, player, age) -> {
				if (age % 10 != 0) return;
				var level = PlayerUtil.level(player);
				for (AbstractVillager v : WorldUtil.nearby(level, player.position(), 32, AbstractVillager.class)) {
					// Villagers on the ground jump with a vertical boost of 0.42.
					if (v.onGround()) v.setDeltaMovement(v.getDeltaMovement().add(0, 0.42, 0));
					// A 90-degree turn every 10 ticks makes a full spin every 40 ticks; the head
					// is set to match the body.
					v.setYRot(v.getYRot() + 90);
					v.setYHeadRot(v.getYRot());
					level.sendParticles(ParticleTypes.NOTE, v.getX(), v.getEyeY() + 0.6, v.getZ(), 1, 0.2, 0, 0.2, 1);
				}
			});
	}

	/** Reverses the text of a chat message. */
	static Component backwards(Component message) {
		// getString flattens styles and translations into plain text, so the result is an unstyled
		// literal; for example "hello" becomes "olleh".
		return Component.literal(new StringBuilder(message.getString()).reverse().toString());
	}

	/**
	 * Sets how many numbered silly-name keys exist, and bounds nextInt for both mob and item
	 * names.
	 */
	static final int SILLY_NAMES = 12;
	private static final String FAKE_ITEM = "telrelin_fake_legendary";
	private static final String SILLY_ITEM = "telrelin_silly_name";
	/**
	 * This is the flag id passed to V18.flag for the backwards_chat event.
	 */
	static final String BACKWARDS = "backwards_chat";

	/**
	 * Keyed by player UUID, this map is the only state shared between the fake_boss apply and
	 * remove hooks.
	 */
	private static final Map<UUID, ServerBossEvent> FAKE_BOSSES = new HashMap<>();

	/**
	 * Lists the twelve sounds that wrong_sounds picks from uniformly.
	 */
	private static final List<SoundEvent> WRONG_SOUNDS = List.of(SoundEvents.COW_AMBIENT, SoundEvents.PIG_AMBIENT,
		SoundEvents.CHICKEN_AMBIENT, SoundEvents.CAT_AMBIENT, SoundEvents.GHAST_SCREAM, SoundEvents.VILLAGER_AMBIENT,
		SoundEvents.DONKEY_AMBIENT, SoundEvents.PARROT_AMBIENT, SoundEvents.SHEEP_AMBIENT, SoundEvents.FROG_AMBIENT,
		SoundEvents.GOAT_SCREAMING_AMBIENT, SoundEvents.ENDERMAN_SCREAM);

	/**
	 * Lists the nine flowers that flower_trail picks from uniformly; each must still pass
	 * canSurvive at the chosen spot.
	 */
	private static final List<Block> FLOWERS = List.of(Blocks.POPPY, Blocks.DANDELION, Blocks.CORNFLOWER,
		Blocks.OXEYE_DAISY, Blocks.AZURE_BLUET, Blocks.ALLIUM, Blocks.BLUE_ORCHID, Blocks.PINK_TULIP,
		Blocks.LILY_OF_THE_VALLEY);
}
