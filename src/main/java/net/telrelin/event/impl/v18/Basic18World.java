/*
 * Registers a set of negative world events that place, swap or spawn blocks and entities around a
 * targeted player. Most entries are built through V18.timed with an onApply or onTick hook and end
 * with onEnd(restore), so whatever was put or swapped into the instance's data compound is rolled
 * back through BlockSnapshot when the event ends. The stalactites, strong_wind, hidden_traps and
 * geyser entries have no onEnd hook; they spawn entities, push the player or keep only their own
 * state in the data compound. Two private helpers, spring and mushroom, hold the larger shapes
 * used by hidden_traps and mushroom_forest.
 */
package net.telrelin.event.impl.v18;

import java.util.Random;

import net.chaoscore.util.Nbt;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventRegistry;
import net.telrelin.event.Polarity;
import net.telrelin.event.Tier;
import net.telrelin.event.impl.basic.FloorReplaceEvent;
import net.telrelin.util.BlockSnapshot;
import net.telrelin.util.PlayerUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.PointedDripstoneBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Basic world events.
 * Lifecycle events mark-and-restore everything they place so they end clean.
 */
final class Basic18World {
    /**
     * Private so the class is only used through its static register method.
     */
    private Basic18World() {
    }

    /**
     * Shared onEnd hook: it hands the instance's data compound, where the put and swap calls below
     * record what they touched, to BlockSnapshot.restoreAll for rollback.
     */
    private static void restore(EventInstance inst, MinecraftServer server) {
        BlockSnapshot.restoreAll(inst.data(), server, true);
    }

    /**
     * Adds every event in this class to the registry; each builder chain runs once per call, so
     * calling it twice would register the same ids twice.
     */
    static void register() {
        // cactus_ring — ring of cacti around the player.
        V18.timed("cactus_ring", Tier.BASIC, Polarity.NEGATIVE, 20 * 6).onApply((inst, player) -> {
            ServerLevel level = PlayerUtil.level(player);
            BlockPos center = player.blockPosition();
            for (int dx = -3; dx <= 3; dx++)
                for (int dz = -3; dz <= 3; dz++) {
                    // Keeps cells whose distance from the centre is within half a block of 3 and
                    // whose dx+dz is even. For example (3,0) has d=3 but an odd sum and is
                    // skipped, while (3,1) with d≈3.16 and (2,2) with d≈2.83 both pass.
                    double d = Math.sqrt(dx * dx + dz * dz);
                    if (Math.abs(d - 3.0) > 0.5 || (dx + dz) % 2 != 0) {
                        continue;
                    }
                    BlockPos ground = V18.ground(level, center.getX() + dx, center.getY(), center.getZ() + dz);
                    // Skips a cell unless the block under the ground spot can be swapped and the
                    // spot above is air, so both cactus blocks and their sand base fit.
                    if (ground == null || !V18.swappable(level, ground.below()) || !level.getBlockState(ground.above()).isAir()) {
                        continue;
                    }
                    // The block below becomes sand so the cactus can stand on it; all three
                    // changes go into the same data compound that restore reads.
                    V18.swap(level, ground.below(), Blocks.SAND.defaultBlockState(), inst.data());
                    V18.put(level, ground, Blocks.CACTUS.defaultBlockState(), inst.data());
                    V18.put(level, ground.above(), Blocks.CACTUS.defaultBlockState(), inst.data());
                }
        }).onEnd(Basic18World::restore);

        // berry_trap
        V18.timed("berry_trap", Tier.BASIC, Polarity.NEGATIVE, 20 * 3).onApply((inst, player) -> {
            ServerLevel level = PlayerUtil.level(player);
            BlockState bush = Blocks.SWEET_BERRY_BUSH.defaultBlockState().setValue(SweetBerryBushBlock.AGE, 3);
            for (int dx = -2; dx <= 2; dx++)
                for (int dz = -2; dz <= 2; dz++) {
                    // The Chebyshev distance here is 0, 1 or 2, so this only skips the centre cell
                    // and the bushes fill the 5x5 square around the player's own column.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != 2 && Math.max(Math.abs(dx), Math.abs(dz)) != 1) {
                        continue;
                    }
                    BlockPos ground = V18.ground(level, player.getBlockX() + dx, player.getBlockY(), player.getBlockZ() + dz);
                    if (ground == null) continue;
                    // Bushes are placed only where canSurvive accepts the ground, so stone or air
                    // below leaves a gap.
                    if (bush.canSurvive(level, ground)) V18.put(level, ground, bush, inst.data());
                }
        }).onEnd(Basic18World::restore);

        // soul_sand_floor — reuse the generic floor driver.
        EventRegistry.register(new FloorReplaceEvent("soul_sand_floor", Tier.BASIC, Polarity.NEGATIVE,
                Blocks.SOUL_SAND, 20 * 3, 60));

        // powder_snow_trap
        V18.timed("powder_snow_trap", Tier.BASIC, Polarity.NEGATIVE, 30).onApply((inst, player) -> {
            ServerLevel level = PlayerUtil.level(player);
            BlockPos base = player.blockPosition();
            for (int dx = -1; dx <= 1; dx++)
                for (int dz = -1; dz <= 1; dz++)
                    for (int dy = 1; dy <= 2; dy++) {
                        // dy runs 1..2 with a negative offset, so the 3x3 area one and two blocks
                        // below the feet becomes powder snow, which the player sinks into.
                        BlockPos p = base.offset(dx, -dy, dz);
                        if (V18.swappable(level, p)) V18.swap(level, p, Blocks.POWDER_SNOW.defaultBlockState(), inst.data());
                    }
            V18.sound(player, SoundEvents.POWDER_SNOW_STEP, 1.5f, 0.8f);
        }).onEnd(Basic18World::restore);

        // stalactites — falling dripstone a few blocks above
        V18.timed("stalactites", Tier.BASIC, Polarity.NEGATIVE, 30).onTick((inst, player, age) -> {
            // Runs on every tenth tick of the event's age.
            if (age % 10 != 0) return;
            ServerLevel level = PlayerUtil.level(player);
            // Picks a column up to 3 blocks off the player on each horizontal axis.
            BlockPos head = player.blockPosition().offset(player.getRandom().nextInt(7) - 3, 0, player.getRandom().nextInt(7) - 3);
            // Scans from 12 blocks above down to 4 and drops a single dripstone at the first air
            // block it meets; if all nine blocks are solid, nothing falls this time.
            for (int dy = 12; dy >= 4; dy--) {
                BlockPos p = head.above(dy);
                if (level.getBlockState(p).isAir()) {
                    FallingBlockEntity falling = FallingBlockEntity.fall(level, p,
                            Blocks.POINTED_DRIPSTONE.defaultBlockState().setValue(PointedDripstoneBlock.TIP_DIRECTION, Direction.DOWN));
                    // The falling tip damages entities it lands on and, with dropItem off, leaves
                    // no item behind.
                    falling.setHurtsEntities(2.0f, 20);
                    falling.dropItem = false;
                    break;
                }
            }
        });

        // lava_puddles — small lava pools scattered around the player.
        V18.timed("lava_puddles", Tier.BASIC, Polarity.NEGATIVE, 60).onApply((inst, player) -> {
            ServerLevel level = PlayerUtil.level(player);
            Random r = new Random();
            for (int i = 0; i < 4; i++) {
                // Each of the four puddles goes in a random direction at 3 to 6 blocks; the int
                // casts truncate toward zero, so a cos of 0.7 at distance 5 gives an x offset of
                // 3.
                double angle = r.nextDouble() * Math.PI * 2, dist = 3 + r.nextInt(4);
                BlockPos ground = V18.ground(level, player.getBlockX() + (int) (Math.cos(angle) * dist), player.getBlockY(),
                        player.getBlockZ() + (int) (Math.sin(angle) * dist));
                if (ground == null) continue;
                for (int dx = 0; dx <= 1; dx++)
                    for (int dz = 0; dz <= 1; dz++) {
                        // Each puddle covers a 2x2 patch at the ground's lower level, growing
                        // toward +x and +z from the found spot.
                        BlockPos p = ground.below().offset(dx, 0, dz);
                        // Lava replaces a block only when the space above it is air, so it forms
                        // an open pool rather than a buried pocket.
                        if (V18.swappable(level, p) && level.getBlockState(p.above()).isAir()) {
                            V18.swap(level, p, Blocks.LAVA.defaultBlockState(), inst.data());
                        }
                    }
            }
        }).onEnd(Basic18World::restore);

        // bamboo_burst — a bamboo column grows from the player's feet and lifts them to its top.
        V18.timed("bamboo_burst", Tier.BASIC, Polarity.NEGATIVE, 30).onApply((inst, player) -> {
            ServerLevel level = PlayerUtil.level(player);
            BlockPos base = player.blockPosition();
            int planted = 0;
            for (int dy = 0; dy < 8; dy++) {
                // The column stops at the first put that reports false, so planted counts only the
                // contiguous bamboo blocks from the feet up, at most 8.
                if (!V18.put(level, base.above(dy), Blocks.BAMBOO.defaultBlockState(), inst.data())) {
                    break;
                }
                planted++;
            }
            // With at least two stalks the player is moved to the centre of the column's top; for
            // example planted = 8 lands them 8 blocks above their starting block.
            if (planted > 1) {
                player.teleportTo(base.getX() + 0.5, base.getY() + planted, base.getZ() + 0.5);
                V18.sound(player, SoundEvents.BAMBOO_PLACE, 1.5f, 0.8f);
            }
        }).onEnd(Basic18World::restore);

        // strong_wind — constant horizontal push, resisted by sneaking
        V18.timed("strong_wind", Tier.BASIC, Polarity.NEGATIVE, 20 * 3).onApply((inst, player) -> {
            double angle = player.getRandom().nextDouble() * Math.PI * 2;
            // The direction is picked once and kept in the data compound so every tick pushes the
            // same way.
            inst.data().putDouble("angle", angle);
        }).onTick((inst, player, age) -> {
            // Sneaking players get no push at all on that tick.
            if (player.isShiftKeyDown()) return;
            double angle = Nbt.getDouble(inst.data(), "angle", 0.0);
            // Adds 0.035 blocks per tick of horizontal velocity along the stored angle, piling on
            // top of the player's own motion.
            player.setDeltaMovement(player.getDeltaMovement().add(Math.cos(angle) * 0.035, 0, Math.sin(angle) * 0.035));
            // Marks the player so the changed velocity is sent to the client, which otherwise
            // would not see the push.
            player.hurtMarked = true;
            if (age % 4 == 0) {
                // Clouds appear 3 blocks upwind, opposite the push direction, every fourth tick.
                PlayerUtil.level(player).sendParticles(ParticleTypes.CLOUD, player.getX() - Math.cos(angle) * 3,
                        player.getY() + 1, player.getZ() - Math.sin(angle) * 3, 3, 0.5, 0.5, 0.5, 0.1);
            }
            if (age % 60 == 0) {
                V18.sound(player, SoundEvents.ELYTRA_FLYING, 0.3f, 1.5f);
            }
        });

        // wither_roses — a scatter of wither roses on the ground
        V18.timed("wither_roses", Tier.BASIC, Polarity.NEGATIVE, 20 * 6).onApply((inst, player) -> {
            ServerLevel level = PlayerUtil.level(player);
            Random r = new Random();
            for (int i = 0; i < 14; i++) {
                // Up to 14 attempts within 4 blocks on each axis; duplicate picks and spots where
                // roses can't survive just place fewer roses.
                BlockPos ground = V18.ground(level, player.getBlockX() + r.nextInt(9) - 4, player.getBlockY(), player.getBlockZ() + r.nextInt(9) - 4);
                // Never puts a rose into the player's own block.
                if (ground == null || ground.equals(player.blockPosition())) continue;
                if (Blocks.WITHER_ROSE.defaultBlockState().canSurvive(level, ground)) {
                    V18.put(level, ground, Blocks.WITHER_ROSE.defaultBlockState(), inst.data());
                }
            }
        }).onEnd(Basic18World::restore);

        // sculk_bloom — sculk patch + shriekers nearby
        V18.timed("sculk_bloom", Tier.BASIC, Polarity.NEGATIVE, 20 * 9).onApply((inst, player) -> {
            ServerLevel level = PlayerUtil.level(player);
            Random r = new Random();
            for (int dx = -4; dx <= 4; dx++)
                for (int dz = -4; dz <= 4; dz++) {
                    // dx²+dz² ≤ 18 keeps a rough disc of radius about 4.2, and a one-in-four
                    // random skip leaves holes in the patch.
                    if (dx * dx + dz * dz > 18 || r.nextInt(4) == 0) continue;
                    BlockPos ground = V18.ground(level, player.getBlockX() + dx, player.getBlockY(), player.getBlockZ() + dz);
                    if (ground == null || !V18.swappable(level, ground.below())) continue;
                    V18.swap(level, ground.below(), Blocks.SCULK.defaultBlockState(), inst.data());
                }
            for (int i = 0; i < 2; i++) {
                // Two shrieker attempts within 3 blocks, again skipping the player's own block.
                BlockPos ground = V18.ground(level, player.getBlockX() + r.nextInt(7) - 3, player.getBlockY(), player.getBlockZ() + r.nextInt(7) - 3);
                if (ground == null || ground.equals(player.blockPosition())) continue;
                V18.put(level, ground, Blocks.SCULK_SHRIEKER.defaultBlockState(), inst.data());
            }
            V18.sound(player, SoundEvents.SCULK_BLOCK_SPREAD, 1.5f, 0.8f);
        }).onEnd(Basic18World::restore);

        // hidden_traps — hidden trap tiles; only sprung if the victim walks on one.
        V18.timed("hidden_traps", Tier.BASIC, Polarity.NEGATIVE, 90).onApply((inst, player) -> {
            ListTag traps = new ListTag();
            Random r = new Random();
            for (int i = 0; i < 8; i++) {
                CompoundTag trap = new CompoundTag();
                // Eight trap cells within 8 blocks on each axis; only x and z are kept, so height
                // plays no part in triggering.
                trap.putInt("x", player.getBlockX() + r.nextInt(17) - 8);
                trap.putInt("z", player.getBlockZ() + r.nextInt(17) - 8);
                traps.add(trap);
            }
            // The list is keyed by the player's UUID, so each player who gets this instance keeps
            // a separate set of traps.
            inst.data().put("traps_" + player.getUUID(), traps);
        }).onTick((inst, player, age) -> {
            ListTag traps = Nbt.list(inst.data(), "traps_" + player.getUUID());
            for (int i = 0; i < traps.size(); i++) {
                CompoundTag trap = Nbt.compound(traps, i);
                if (Nbt.getBoolean(trap, "sprung", false)) continue;
                int tx = Nbt.getInt(trap, "x", 0), tz = Nbt.getInt(trap, "z", 0);
                // Both differences must be zero, so a trap springs only when the player's block
                // column is exactly the trap cell.
                if (Math.abs(player.getBlockX() - tx) <= 0 && Math.abs(player.getBlockZ() - tz) <= 0) {
                    // Marking the trap as sprung makes the check above skip it on later ticks, so
                    // each trap fires at most once.
                    trap.putBoolean("sprung", true);
                    spring(player);
                }
            }
        });

        // thin_ice — ground under the player turns to ice, which cracks away
        V18.timed("thin_ice", Tier.BASIC, Polarity.NEGATIVE, 20 * 3).onTick((inst, player, age) -> {
            // Runs on every fourth tick of the event's age.
            if (age % 4 != 0) return;
            ServerLevel level = PlayerUtil.level(player);
            BlockPos under = player.blockPosition().below();
            for (int dx = -1; dx <= 1; dx++)
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos p = under.offset(dx, 0, dz);
                    // Blocks that are already ice are left alone, so they are not swapped or
                    // recorded a second time.
                    if (V18.swappable(level, p) && !level.getBlockState(p).is(Blocks.ICE)) {
                        V18.swap(level, p, Blocks.ICE.defaultBlockState(), inst.data());
                    }
                }
            // remove a random placed ice block somewhere near (eventual fall hazard)
            BlockPos crack = under.offset(player.getRandom().nextInt(9) - 4, 0, player.getRandom().nextInt(9) - 4);
            // distSqr > 4 needs the crack to be more than 2 blocks from the block under the
            // player, so the 3x3 just laid under their feet is never removed. The contains check
            // limits cracking to ice this instance placed.
            if (crack.distSqr(under) > 4 && level.getBlockState(crack).is(Blocks.ICE)
                    && BlockSnapshot.contains(inst.data(), level, crack)) {
                level.setBlock(crack, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                V18.sound(level, crack, SoundEvents.GLASS_BREAK, 1.0f, 1.4f);
            }
        }).onEnd(Basic18World::restore);

        // geyser — instantaneous launch + particles
        V18.action("geyser", Tier.BASIC, Polarity.NEGATIVE, (player, ctx) -> {
            ServerLevel level = PlayerUtil.level(player);
            level.sendParticles(ParticleTypes.SPLASH, player.getX(), player.getY(), player.getZ(), 120, 0.4, 2.0, 0.4, 0.3);
            level.sendParticles(ParticleTypes.CLOUD, player.getX(), player.getY(), player.getZ(), 40, 0.3, 1.0, 0.3, 0.1);
            V18.sound(player, SoundEvents.BUBBLE_COLUMN_UPWARDS_INSIDE, 2.0f, 0.7f);
            // Only the vertical speed is replaced with 1.5; horizontal motion is kept.
            player.setDeltaMovement(player.getDeltaMovement().x, 1.5, player.getDeltaMovement().z);
            player.hurtMarked = true;
        });

        // mushroom_forest — three huge mushrooms a few blocks away
        V18.timed("mushroom_forest", Tier.BASIC, Polarity.NEGATIVE, 20 * 9).onApply((inst, player) -> {
            ServerLevel level = PlayerUtil.level(player);
            Random r = new Random();
            for (int ring = 0; ring < 3; ring++) {
                // The three mushrooms are spaced a third of a turn apart, each shifted by up to
                // one radian of random angle.
                double angle = (Math.PI * 2 * ring / 3) + r.nextDouble();
                int distance = 5 + r.nextInt(4);
                BlockPos ground = V18.ground(level, player.getBlockX() + (int) (Math.cos(angle) * distance), player.getBlockY(), player.getBlockZ() + (int) (Math.sin(angle) * distance));
                if (ground == null) continue;
                // A coin flip picks red or brown and the stem height is 4 to 6 blocks.
                mushroom(level, ground, r.nextBoolean(), 4 + r.nextInt(3), inst.data());
            }
        }).onEnd(Basic18World::restore);

        // vine_tangle — vines grow up around and slow the player
        V18.timed("vine_tangle", Tier.BASIC, Polarity.NEGATIVE, 20 * 3).onTick((inst, player, age) -> {
            ServerLevel level = PlayerUtil.level(player);
            // Every 30 ticks up to three vines are tried within 2 blocks, each only where it can
            // survive.
            if (age % 30 == 0) {
                for (int i = 0; i < 3; i++) {
                    BlockPos ground = V18.ground(level, player.getBlockX() + player.getRandom().nextInt(5) - 2, player.getBlockY(), player.getBlockZ() + player.getRandom().nextInt(5) - 2);
                    if (ground == null) continue;
                    if (Blocks.TWISTING_VINES.defaultBlockState().canSurvive(level, ground)) {
                        V18.put(level, ground, Blocks.TWISTING_VINES.defaultBlockState(), inst.data());
                    }
                }
            }
            BlockState at = level.getBlockState(player.blockPosition());
            // Both the vine tip and its plant body count, and slowness is given on each tick the
            // player stands in either.
            if (at.is(Blocks.TWISTING_VINES) || at.is(Blocks.TWISTING_VINES_PLANT)) {
                PlayerUtil.effect(player, MobEffects.MOVEMENT_SLOWDOWN, 20, 2);
            }
        }).onEnd(Basic18World::restore);
    }

    /**
     * Fires three arrows at the player from random points on a 5-block circle, 1.5 blocks above
     * their feet, aimed at their eyes.
     */
    private static void spring(ServerPlayer player) {
        ServerLevel level = PlayerUtil.level(player);
        V18.sound(player, SoundEvents.TRIPWIRE_CLICK_ON, 1.5f, 1.0f);
        for (int i = 0; i < 3; i++) {
            AbstractArrow arrow = EntityType.ARROW.create(level);
            // create can return null; that arrow is then skipped, so fewer than three may fly.
            if (arrow == null) continue;
            double angle = player.getRandom().nextDouble() * Math.PI * 2;
            Vec3 from = player.position().add(Math.cos(angle) * 5, 1.5, Math.sin(angle) * 5);
            arrow.moveTo(from.x, from.y, from.z, 0, 0);
            Vec3 to = player.getEyePosition().subtract(from);
            // Aims along the vector from the spawn point to the player's eyes at speed 1.4 with
            // 2.0 of spread.
            arrow.shoot(to.x, to.y, to.z, 1.4f, 2.0f);
            // The arrows can't be picked up, so the trap gives no free ammunition.
            arrow.pickup = AbstractArrow.Pickup.DISALLOWED;
            level.addFreshEntity(arrow);
        }
    }

    /**
     * Builds a stem of height blocks from base upward, a square cap on the level just above it,
     * and for red caps a hanging rim. Every block goes through put with the given snapshot
     * compound so restore can undo it.
     */
    private static void mushroom(ServerLevel level, BlockPos base, boolean red, int height, CompoundTag snapshot) {
        for (int y = 0; y < height; y++) {
            V18.put(level, base.above(y), Blocks.MUSHROOM_STEM.defaultBlockState(), snapshot);
        }
        BlockState cap = (red ? Blocks.RED_MUSHROOM_BLOCK : Blocks.BROWN_MUSHROOM_BLOCK).defaultBlockState();
        // Red caps span 3x3 at the top and brown caps 5x5.
        int r = red ? 1 : 2;
        for (int dx = -r; dx <= r; dx++)
            for (int dz = -r; dz <= r; dz++) {
                V18.put(level, base.offset(dx, height, dz), cap, snapshot);
            }
        if (red) {
            for (int dx = -2; dx <= 2; dx++)
                for (int dz = -2; dz <= 2; dz++) {
                    // Picks the outer ring of the 5x5 square but drops its four corners, whose
                    // |dx|+|dz| is 4, leaving 12 columns that each get two cap blocks just below
                    // the top level.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) == 2 && Math.abs(dx) + Math.abs(dz) < 4) {
                        for (int dy = 1; dy <= 2; dy++) {
                            V18.put(level, base.offset(dx, height - dy, dz), cap, snapshot);
                        }
                    }
                }
        }
    }
}
