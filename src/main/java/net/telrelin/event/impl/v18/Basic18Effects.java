/*
 * Registers the basic negative events: most are timed handlers that run every tick and return
 * early unless the event age hits their period, some only set a named player flag, and food_rot
 * runs once as an action. Handlers that need memory between ticks keep it in a per-player compound
 * inside the event instance's data, fetched through data. Nothing here exists until register is
 * called. The flag name constants are package-visible so they can be shared within the package.
 */
package net.telrelin.event.impl.v18;

import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.chaoscore.util.Nbt;
import net.telrelin.event.EventInstance;
import net.telrelin.event.Polarity;
import net.telrelin.event.Tier;
import net.telrelin.util.PlayerFlags;
import net.telrelin.util.PlayerUtil;
import net.telrelin.util.WorldUtil;
import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundSetCarriedItemPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/** Basic events: inventory / character annoyances, plus small package-level helpers
 *  ({@link #data}, {@link #LOCKED}). */
final class Basic18Effects {
    private Basic18Effects() {}

    /** Per-player event memory, scoped by player UUID. */
    static CompoundTag data(EventInstance e, ServerPlayer p) {
        // Delegates to the UUID overload, so each player in a shared event instance gets separate
        // memory.
        return data(e, p.getUUID());
    }

    static CompoundTag data(EventInstance e, UUID owner) {
        // The key is "p_" followed by the UUID text, giving one sub-tag per player inside the
        // event's data.
        String key = "p_" + owner;
        CompoundTag tag = Nbt.compound(e.data(), key);
        // Putting the compound back keeps it in the event data even if Nbt.compound just created
        // it, so writes through the returned tag carry over to later ticks.
        e.data().put(key, tag);
        return tag;
    }

    /**
     * Flag names, reused by the matching flag registrations in register.
     */
    static final String LOCKED = "locked_inventory";
    static final String INSOMNIA = "insomnia";
    static final String CURSED_FISHING = "cursed_fishing";

    /**
     * Raw meats and raw fish that food_rot halves.
     */
    private static final Set<Item> RAW_FOOD = Set.of(Items.BEEF, Items.PORKCHOP, Items.CHICKEN,
            Items.MUTTON, Items.RABBIT, Items.COD, Items.SALMON);
    /**
     * Iron, chainmail, golden and netherite armour counted by static_shock; leather, diamond and
     * other pieces do not count.
     */
    private static final Set<Item> METAL_ARMOR = Set.of(Items.IRON_HELMET, Items.IRON_CHESTPLATE,
            Items.IRON_LEGGINGS, Items.IRON_BOOTS, Items.CHAINMAIL_HELMET, Items.CHAINMAIL_CHESTPLATE,
            Items.CHAINMAIL_LEGGINGS, Items.CHAINMAIL_BOOTS, Items.GOLDEN_HELMET, Items.GOLDEN_CHESTPLATE,
            Items.GOLDEN_LEGGINGS, Items.GOLDEN_BOOTS, Items.NETHERITE_HELMET, Items.NETHERITE_CHESTPLATE,
            Items.NETHERITE_LEGGINGS, Items.NETHERITE_BOOTS);

    static void register() {
        // ---------------------------------------------------- sunburn
        V18.timed("sunburn", Tier.BASIC, Polarity.NEGATIVE, 120).onTick((e, p, age) -> {
            // Checked every 40 ticks, and the coin flip below halves that, so the burn lands about
            // once per 80 ticks on average.
            if (age % 40 != 0) {
                return;
            }
            // Any helmet at all gives full protection.
            if (!p.getItemBySlot(EquipmentSlot.HEAD).isEmpty()) {
                return;
            }
            ServerLevel level = PlayerUtil.level(p);
            // Sky visibility is tested from the block above the player's feet, at head height.
            if (!Basic18Mobs.isDay(level) || level.isRaining() || !level.canSeeSky(p.blockPosition().above())) {
                return;
            }
            if (p.getRandom().nextInt(2) != 0) {
                return;
            }
            p.hurt(level.damageSources().inFire(), 1.0f);
            level.sendParticles(ParticleTypes.SMOKE, p.getX(), p.getEyeY(), p.getZ(), 8, 0.2, 0.2, 0.2, 0.01);
            V18.actionBar(p, "telrelin.sunburn.hot", ChatFormatting.GOLD);
        });

        // -------------------------------------------- locked inventory
        V18.flag("locked_inventory", Tier.BASIC, Polarity.NEGATIVE, 60, LOCKED)
                .onRemove((e, p) -> {
                    PlayerFlags.clear(p, LOCKED);
                    // Sends the whole inventory menu to the client after the flag is cleared, so
                    // the client's view matches the server again.
                    p.inventoryMenu.sendAllDataToRemote();
                });

        // -------------------------------------------------- itchy feet
        V18.timed("itchy_feet", Tier.BASIC, Polarity.NEGATIVE, 90).onTick((e, p, age) -> {
            CompoundTag mem = data(e, p);
            // On the first tick no position is stored yet, so the default is the current position
            // and dx is 0, which counts as standing still.
            double dx = p.getX() - Nbt.getDouble(mem, "x", p.getX());
            double dz = p.getZ() - Nbt.getDouble(mem, "z", p.getZ());
            // 0.01 is the squared distance, so moving 0.1 block or more horizontally since the
            // last tick resets the counter.
            if (dx * dx + dz * dz > 0.01) {
                mem.putInt("still", 0);
            } else {
                mem.putInt("still", Nbt.getInt(mem, "still", 0) + 1);
            }
            mem.putDouble("x", p.getX());
            mem.putDouble("z", p.getZ());
            // 60 still ticks in a row (3 seconds at 20 ticks per second) trigger a shove, and the
            // counter resets so the next shove needs another 60.
            if (Nbt.getInt(mem, "still", 0) >= 60) {
                mem.putInt("still", 0);
                double angle = p.getRandom().nextDouble() * Math.PI * 2;
                // Adds 0.8 of horizontal speed in a random direction plus 0.3 upward.
                p.setDeltaMovement(p.getDeltaMovement().add(Math.cos(angle) * 0.8, 0.3, Math.sin(angle) * 0.8));
                // Marks the player so the new velocity is sent to the client; without it the
                // server-side push would not move the player.
                p.hurtMarked = true;
                V18.sound(p, SoundEvents.PLAYER_ATTACK_KNOCKBACK, 0.8f, 1.5f);
            }
        });

        // --------------------------------------------- heavy pockets
        V18.timed("heavy_pockets", Tier.BASIC, Polarity.NEGATIVE, 120).onTick((e, p, age) -> {
            if (age % 20 != 0) {
                return;
            }
            int filled = 0;
            for (ItemStack s : p.getInventory().items) {
                if (!s.isEmpty()) {
                    filled++;
                }
            }
            // Counts filled slots in the main inventory, for example 20 filled gives 1 (Slowness
            // II), 28 or more gives 2, and 9 or fewer gives no effect.
            int amp = filled > 27 ? 2 : filled > 18 ? 1 : filled > 9 ? 0 : -1;
            if (amp >= 0) {
                // A 30-tick effect refreshed every 20 ticks stays on without gaps while the count
                // holds.
                PlayerUtil.effect(p, MobEffects.MOVEMENT_SLOWDOWN, 30, amp);
            }
        });

        // --------------------------------------------------- drowsy
        V18.timed("drowsy", Tier.BASIC, Polarity.NEGATIVE, 120).onTick((e, p, age) -> {
            // Fires at ages 200, 600, 1000 and so on: every 400 ticks, offset by 200.
            if (age % 400 != 200) {
                return;
            }
            PlayerUtil.effect(p, MobEffects.BLINDNESS, 40, 0);
            V18.actionBar(p, "telrelin.drowsy.yawn", ChatFormatting.GRAY);
            V18.sound(p, SoundEvents.FOX_SLEEP, 1.0f, 0.8f);
        });

        // -------------------------------------------------- stinky
        V18.timed("stinky", Tier.BASIC, Polarity.NEGATIVE, 120).onTick((e, p, age) -> {
            if (age % 10 != 0) {
                return;
            }
            ServerLevel level = PlayerUtil.level(p);
            // Mobs within 32 blocks are scanned; animals closer than 12 blocks (144 is 12 squared)
            // flee, and hostiles with no target pick the player.
            for (Mob m : WorldUtil.nearby(level, p.position(), 32.0, Mob.class)) {
                if (m instanceof Animal a && a.distanceToSqr(p) < 144.0) {
                    // The flee point lies 8 blocks past the animal, on the line from the player
                    // through the animal.
                    Vec3 away = a.position().subtract(p.position()).normalize().scale(8).add(a.position());
                    a.getNavigation().moveTo(away.x, away.y, away.z, 1.5);
                } else if (m instanceof Enemy && m.getTarget() == null) {
                    m.setTarget(p);
                }
            }
            // Smoke-like particles every 20 ticks, half as often as the mob checks.
            if (age % 20 == 0) {
                level.sendParticles(ParticleTypes.SNEEZE, p.getX(), p.getY() + 1, p.getZ(), 3, 0.3, 0.4, 0.3, 0.01);
            }
        });

        // --------------------------------------------------- bleeding
        V18.timed("bleeding", Tier.BASIC, Polarity.NEGATIVE, 60).onTick((e, p, age) -> {
            CompoundTag mem = data(e, p);
            // Once stopped, the bleeding stays off for the rest of the event.
            if (Nbt.getBoolean(mem, "stopped", false)) {
                return;
            }
            int food = p.getFoodData().getFoodLevel();
            // A food level above last tick's stored value means the player ate, which stops the
            // bleeding; the first tick is skipped and defaults to the current level, so it never
            // counts as eating.
            if (age > 0 && food > Nbt.getInt(mem, "food", food)) {
                mem.putBoolean("stopped", true);
                V18.actionBar(p, "telrelin.bleeding.stopped", ChatFormatting.GREEN);
                return;
            }
            mem.putInt("food", food);
            // Damage lands at ages 40, 120, 200 and so on, every 80 ticks.
            if (age % 80 == 40) {
                ServerLevel level = PlayerUtil.level(p);
                p.hurt(level.damageSources().generic(), 1.0f);
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.REDSTONE_BLOCK.defaultBlockState()),
                        p.getX(), p.getY() + 1, p.getZ(), 10, 0.2, 0.3, 0.2, 0.0);
            }
        });

        // ------------------------------------------- stuck hotbar
        // The selected slot is remembered on apply; any change is reverted on
        // the next tick and the client is told the pinned slot again.
        V18.timed("stuck_hotbar", Tier.BASIC, Polarity.NEGATIVE, 30)
                .onApply((e, p) -> data(e, p).putInt("slot", p.getInventory().selected))
                .onTick((e, p, age) -> {
                    // With no stored slot, the fallback is the current selection, which makes the
                    // check below a no-op.
                    int slot = Nbt.getInt(data(e, p), "slot", p.getInventory().selected);
                    if (p.getInventory().selected != slot) {
                        p.getInventory().selected = slot;
                        // Changing the server-side selection alone does not move the client's
                        // hotbar highlight; the packet does.
                        p.connection.send(new ClientboundSetCarriedItemPacket(slot));
                    }
                });

        // ------------------------------------------------- jinxed
        V18.timed("jinxed", Tier.BASIC, Polarity.NEGATIVE, 180).onTick((e, p, age) -> {
            CompoundTag mem = data(e, p);
            // Only chest menus count; -1 stands for any other menu or none.
            int id = p.containerMenu instanceof ChestMenu ? p.containerMenu.containerId : -1;
            // Triggers only on the first tick a new chest menu is seen, with a 3 in 10 chance;
            // storing the id below stops repeat rolls while the same menu stays open.
            if (id != -1 && id != Nbt.getInt(mem, "menu", -1) && p.getRandom().nextInt(10) < 3) {
                for (int i = 0; i < 3; i++) {
                    V18.hostile(p, EntityType.SILVERFISH, 1, 3, new Random());
                }
                V18.sound(p, SoundEvents.SILVERFISH_AMBIENT, 1.0f, 1.0f);
            }
            mem.putInt("menu", id);
        });

        // ---------------------------------------------- short breath
        V18.timed("short_breath", Tier.BASIC, Polarity.NEGATIVE, 180).onTick((e, p, age) -> {
            // Takes 2 extra air per tick while underwater; it stops once air is -18 or lower, so
            // from -17 it can still reach -19.
            if (p.isUnderWater() && p.getAirSupply() > -18) {
                p.setAirSupply(p.getAirSupply() - 2);
            }
        });

        // ------------------------------------------------- whiff
        V18.flag("whiff", Tier.BASIC, Polarity.NEGATIVE, 90, "whiff");

        // --------------------------------------------- no sprint
        V18.timed("no_sprint", Tier.BASIC, Polarity.NEGATIVE, 60).onTick((e, p, age) -> {
            // Sprinting is cancelled every tick, so it can never last.
            if (p.isSprinting()) {
                p.setSprinting(false);
            }
            if (age % 20 == 0) {
                // Adds 0.5 exhaustion every 20 ticks for the whole event.
                p.getFoodData().addExhaustion(0.5f);
            }
        });

        // -------------------------------------------- food rot
        V18.action("food_rot", Tier.BASIC, Polarity.NEGATIVE, (p, ctx) -> {
            int rotted = 0;
            var items = p.getInventory().items;
            for (int i = 0; i < items.size(); i++) {
                ItemStack s = items.get(i);
                if (RAW_FOOD.contains(s.getItem())) {
                    // Rounds up, so a stack of 5 loses 3 and a single item is lost entirely.
                    int bad = (s.getCount() + 1) / 2;
                    s.shrink(bad);
                    rotted += bad;
                }
            }
            if (rotted > 0) {
                // One rotten flesh per raw item removed, summed across all stacks.
                PlayerUtil.giveOrDrop(p, new ItemStack(Items.ROTTEN_FLESH, rotted));
            }
            // The sound plays even when nothing rotted.
            V18.sound(p, SoundEvents.ZOMBIE_AMBIENT, 0.6f, 1.6f);
        });

        // --------------------------------------- wobbly arrows
        V18.flag("wobbly_arrows", Tier.BASIC, Polarity.NEGATIVE, 120, "wobbly");

        // ------------------------------------------ static shock
        V18.timed("static_shock", Tier.BASIC, Polarity.NEGATIVE, 120).onTick((e, p, age) -> {
            // Checked at ages 30, 90, 150 and so on.
            if (age % 60 != 30) {
                return;
            }
            int metal = 0;
            for (EquipmentSlot s : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                    EquipmentSlot.LEGS, EquipmentSlot.FEET)) {
                if (METAL_ARMOR.contains(p.getItemBySlot(s).getItem())) {
                    metal++;
                }
            }
            // The shock chance is metal/4: with 2 metal pieces, nextInt(4) gives 0 to 3 and only 0
            // or 1 passes, so 50%; a full metal set always shocks.
            if (metal == 0 || p.getRandom().nextInt(4) >= metal) {
                return;
            }
            ServerLevel level = PlayerUtil.level(p);
            p.hurt(level.damageSources().lightningBolt(), 1.0f);
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, p.getX(), p.getY() + 1, p.getZ(), 20, 0.4, 0.6, 0.4, 0.2);
            V18.sound(p, SoundEvents.LIGHTNING_BOLT_IMPACT, 0.4f, 2.0f);
        });

        // ----------------------------------------- glass bones
        V18.flag("glass_bones", Tier.BASIC, Polarity.NEGATIVE, 120, "glass_bones");

        // ---------------------------------------- cursed fishing
        V18.flag("cursed_fishing", Tier.BASIC, Polarity.NEGATIVE, 180, CURSED_FISHING);

        // ---------------------------------------------- insomnia
        V18.flag("insomnia", Tier.BASIC, Polarity.NEGATIVE, 600, INSOMNIA);

        // -------------------------------------------- heavy water
        V18.timed("heavy_water", Tier.BASIC, Polarity.NEGATIVE, 120).onTick((e, p, age) -> {
            if (!p.isInWater()) {
                return;
            }
            // Adds a steady 0.03 downward pull each tick spent in water.
            p.setDeltaMovement(p.getDeltaMovement().add(0, -0.03, 0));
            p.hurtMarked = true;
        });

        // ---------------------------------------------- fear
        V18.timed("fear", Tier.BASIC, Polarity.NEGATIVE, 90).onTick((e, p, age) -> {
            // Mobs are scanned every 5 ticks.
            if (age % 5 != 0) {
                return;
            }
            Vec3 look = p.getLookAngle();
            for (Mob m : WorldUtil.nearby(PlayerUtil.level(p), p.position(), 16.0, Mob.class)) {
                if (!(m instanceof Enemy)) {
                    continue;
                }
                Vec3 to = m.getEyePosition().subtract(p.getEyePosition()).normalize();
                // A dot product above 0.9 between unit vectors means the enemy is within about 26
                // degrees of where the player looks, and it must also be in line of sight.
                if (to.dot(look) > 0.9 && p.hasLineOfSight(m)) {
                    // Slowness II for 15 ticks, refreshed every 5 ticks while the player keeps
                    // looking.
                    PlayerUtil.effect(p, MobEffects.MOVEMENT_SLOWDOWN, 15, 1);
                    if (age % 40 == 0) {
                        V18.actionBar(p, "telrelin.fear.scared", ChatFormatting.DARK_RED);
                    }
                    // Stops at the first matching enemy, so several feared mobs do not stack
                    // anything.
                    return;
                }
            }
        });
    }
}
