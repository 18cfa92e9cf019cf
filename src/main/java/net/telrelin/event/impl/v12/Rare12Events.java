/*
 * Registers this set's rare-tier events with EventRegistry. register() runs chips(), mobs(),
 * world() and player() in turn, and each of these builds event objects or timed player events,
 * chaining apply, tick, end and remove hooks onto the value timed() returns. Timed events keep
 * per-instance state in instance.data(): a "boom" flag, held-item signatures, and block snapshots
 * that BlockSnapshot.restoreAll puts back when the event ends. shuffle() drives "block_shuffle",
 * and hitsBox() is a separate ray-against-box helper.
 */
package net.telrelin.event.impl.v12;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.chaoscore.economy.Chips;
import net.chaoscore.util.Nbt;
import net.telrelin.arena.ArenaManager;
import net.telrelin.entity.ChaosEntities;
import net.telrelin.entity.boss.ChaosBoss;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventRegistry;
import net.telrelin.event.Polarity;
import net.telrelin.event.Tier;
import net.telrelin.event.impl.basic.PlayerActionEvent;
import net.telrelin.event.impl.basic.TimedPlayerEvent;
import net.telrelin.event.impl.epic.EpicEvent;
import net.telrelin.util.BlockSnapshot;
import net.telrelin.util.BuildUtil;
import net.telrelin.util.PlayerUtil;
import net.telrelin.util.SpawnUtil;
import net.telrelin.util.WorldUtil;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class Rare12Events {
    private Rare12Events() { }

    /**
     * Registers a RARE timed player event, passing the same seconds value for both duration
     * arguments, and returns the registered event so hooks can be chained onto it.
     */
    private static TimedPlayerEvent timed(String id, Polarity polarity, int seconds) {
        return EventRegistry.register(new TimedPlayerEvent(id, Tier.RARE, polarity, seconds, seconds, Set.of()));
    }

    // Mob types a hostile mob may be turned into by "mob_switch".
    private static final List<EntityType<? extends Mob>> SWITCH = List.of(
            EntityType.ZOMBIE, EntityType.SKELETON, EntityType.SPIDER, EntityType.CREEPER, EntityType.WITCH,
            EntityType.SLIME, EntityType.PILLAGER, EntityType.CHICKEN, EntityType.PIG, EntityType.SHEEP,
            EntityType.RABBIT, EntityType.COW);

    public static void register() {
        chips();
        mobs();
        world();
        player();
    }

    private static void chips() {
        EventRegistry.register(new TrackedMobEvent<>("chip_thief", Tier.RARE, Polarity.NEGATIVE, 120,
                () -> ChaosEntities.CHIP_THIEF, (instance, thief, player, ctx) -> {
            // Asks for a tenth of the player's chips, and never less than 1: 250 chips asks for
            // 25, while 5 chips gives 0 by integer division and so asks for 1. The amount actually
            // taken is what the thief carries, and 0 selects the "empty" message.
            long stolen = V12.takeChips(player, Math.max(1, Chips.value(player) / 10));
            thief.setStolen(stolen);
            V12.say(player, stolen > 0 ? "telrelin.chip_thief.stole" : "telrelin.chip_thief.empty", ChatFormatting.RED, stolen);
            V12.sound(player, SoundEvents.ITEM_PICKUP, 1, 0.6f);
        }));
        EventRegistry.register(new DoubleOrNothingQuest("double_or_nothing", Tier.RARE, false));
        EventRegistry.register(new PlayerActionEvent("payday", Tier.RARE, Polarity.POSITIVE, Set.of(), (player, ctx) -> V12.chips(player, 25)));
        EventRegistry.register(new TrackedMobEvent<>("golden_chicken", Tier.RARE, Polarity.POSITIVE, 120,
                () -> ChaosEntities.GOLDEN_CHICKEN, (instance, mob, player, ctx) -> { }));
        EventRegistry.register(new TrackedMobEvent<>("pinata", Tier.RARE, Polarity.POSITIVE, 180,
                () -> ChaosEntities.PINATA, (instance, mob, player, ctx) -> { }));
        EventRegistry.register(new PaintballEvent("paintball"));
        EventRegistry.register(new QuickFingersQuest("quick_fingers"));
        EventRegistry.register(new MetalDetectorQuest("metal_detector"));
        EventRegistry.register(new LuckyHitsEvent("lucky_hits"));
        EventRegistry.register(new LightningDanceEvent("lightning_dance"));
    }

    private static void mobs() {
        EventRegistry.register(new PlayerActionEvent("mob_switch", Tier.RARE, Polarity.MIXED, Set.of(), (player, ctx) -> {
            ServerLevel level = PlayerUtil.level(player);
            // Mobs in arena levels are left untouched.
            if (ArenaManager.isArena(level)) return;
            // Only living Enemy mobs within 20 blocks of the player's bounding box are candidates.
            for (Mob mob : level.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(20),
                    m -> m instanceof Enemy && m.isAlive())) {
                // Bosses and named mobs are kept, and so are mobs riding or carrying another
                // entity, because discarding them would break the mount pair.
                if (mob instanceof ChaosBoss || mob.hasCustomName() || mob.isPassenger() || mob.isVehicle()) continue;
                // The list also holds passive types, so a hostile mob may become a chicken or cow.
                // If the roll lands on the mob's own type it is left as it is and not rerolled, so
                // not every mob changes.
                EntityType<? extends Mob> type = SWITCH.get(ctx.random().nextInt(SWITCH.size()));
                if (type == mob.getType()) continue;
                // The position is captured before discard because the replacement spawns at the
                // same block.
                BlockPos pos = mob.blockPosition();
                level.sendParticles(ParticleTypes.WITCH, mob.getX(), mob.getY() + 0.8, mob.getZ(), 15, 0.3, 0.5, 0.3, 0.05);
                mob.discard();
                SpawnUtil.spawnHostile(level, type, pos, null, MobSpawnType.EVENT, ctx.random());
            }
            V12.sound(player, SoundEvents.EVOKER_CAST_SPELL, 1, 1.2f);
        }));

        timed("exploding_sheep", Polarity.NEGATIVE, 4)
                .onApply((instance, player) -> {
                    ServerLevel level = PlayerUtil.level(player);
                    for (int i = 0; i < 4; i++) {
                        // The angles step by 90 degrees, putting the sheep 3 blocks out along +x,
                        // +z, -x and -z (i=0 gives cos 1, sin 0).
                        double angle = (Math.PI / 2) * i;
                        Mob sheep = EntityType.SHEEP.create(level);
                        if (sheep == null) continue;
                        sheep.moveTo(player.getX() + Math.cos(angle) * 3, player.getY(), player.getZ() + Math.sin(angle) * 3, 0, 0);
                        // If the ring spot collides with blocks, the sheep falls back to the
                        // player's own position.
                        if (!level.noCollision(sheep)) sheep.moveTo(player.getX(), player.getY(), player.getZ(), 0, 0);
                        sheep.setGlowingTag(true);
                        level.addFreshEntity(sheep);
                        // Tracked under "sheep" so the tick and end hooks can find these entities
                        // again.
                        EpicEvent.track(instance, "sheep", sheep);
                    }
                    V12.sound(player, SoundEvents.CREEPER_PRIMED, 1.5f, 0.8f);
                })
                .onTick((instance, player, age) -> {
                    // The sheep explode once, three seconds in.
                    if (age < 60 || Nbt.getBoolean(instance.data(), "boom", false)) return;
                    // The flag is set before detonating, so the remaining ticks until the 4-second
                    // end do nothing.
                    instance.data().putBoolean("boom", true);
                    EpicEvent.forEachTracked(instance, "sheep", player.level().getServer(), sheep -> {
                        if (!sheep.isAlive()) return;
                        // With ExplosionInteraction.NONE the blast hurts entities but breaks no
                        // blocks, and with no source entity it is attributed to nobody.
                        sheep.level().explode(null, sheep.getX(), sheep.getY() + 0.5, sheep.getZ(), 2.5f, Level.ExplosionInteraction.NONE);
                        if (sheep.level() instanceof ServerLevel level) {
                            level.sendParticles(ParticleTypes.CLOUD, sheep.getX(), sheep.getY() + 0.6, sheep.getZ(), 30, 0.6, 0.4, 0.6, 0.05);
                        }
                        // Each exploded sheep is removed. The end hook discards whatever is still
                        // tracked, which covers sheep left alive if the event ends before age 60.
                        sheep.discard();
                    });
                })
                .onEnd((instance, server) -> EpicEvent.forEachTracked(instance, "sheep", server, Entity::discard));

        EventRegistry.register(new MimicChestEvent("mimic_chest"));
        EventRegistry.register(new SniperTowerEvent("sniper_tower"));
        EventRegistry.register(new WildWestEvent("wild_west"));
    }

    private static void world() {
        // Blocks are shuffled once on apply and put back from the saved snapshots when the 60
        // seconds end.
        timed("block_shuffle", Polarity.NEGATIVE, 60)
                .onApply((instance, player) -> shuffle(PlayerUtil.level(player), player.blockPosition(), instance))
                .onEnd((instance, server) -> BlockSnapshot.restoreAll(instance.data(), server));

        timed("floating_items", Polarity.NEGATIVE, 30)
                .onTick((instance, player, age) -> {
                    // Each tick adds 0.06 upward velocity to every item within 12 blocks, so items
                    // keep accelerating upward while the event lasts.
                    for (ItemEntity item : PlayerUtil.level(player).getEntitiesOfClass(ItemEntity.class, player.getBoundingBox().inflate(12))) {
                        item.setDeltaMovement(item.getDeltaMovement().add(0, 0.06, 0));
                    }
                });

        timed("swamp_curse", Polarity.NEGATIVE, 10)
                .onTick((instance, player, age) -> {
                    ServerLevel level = PlayerUtil.level(player);
                    // Every 10 ticks the block under the player's feet becomes mud, with its
                    // original state recorded in instance.data() for restoring.
                    if (age % 10 == 0) {
                        BlockPos foot = player.blockPosition().below();
                        if (V12.swappable(level, foot)) V12.swap(level, foot, Blocks.MUD.defaultBlockState(), instance.data());
                    }
                    // A cobweb is placed at the player's position at ages 25, 75, 125 and so on.
                    if (age % 50 == 25) {
                        BuildUtil.place(level, player.blockPosition(), Blocks.COBWEB.defaultBlockState(), instance.data());
                    }
                })
                .onEnd((instance, server) -> BlockSnapshot.restoreAll(instance.data(), server));
    }

    private static void player() {
        // Confusion is given for 440 ticks, which is 22 seconds and longer than the event.
        // onRemove clears it so it stops when the event does.
        timed("drunk", Polarity.NEGATIVE, 20)
                .onApply((instance, player) -> PlayerUtil.effect(player, MobEffects.CONFUSION, 440, 0))
                .onTick((instance, player, age) -> {
                    // Every 10 ticks the player is pushed 0.35 in a random horizontal direction.
                    // hurtMarked makes the server send the new velocity to the client.
                    if (age % 10 != 0) return;
                    double angle = player.getRandom().nextDouble() * Math.PI * 2;
                    player.setDeltaMovement(player.getDeltaMovement().add(Math.cos(angle) * 0.35, 0, Math.sin(angle) * 0.35));
                    player.hurtMarked = true;
                    if (age % 60 == 0) V12.sound(player, SoundEvents.PLAYER_BURP, 1, 0.8f);
                })
                .onRemove((instance, player) -> player.removeEffect(MobEffects.CONFUSION));

        timed("hot_hands", Polarity.NEGATIVE, 30)
                .onTick((instance, player, age) -> {
                    // Tracks how long the same slot and item have been held; holding too long sets the player on fire.
                    String key = "held_" + player.getUUID();
                    ItemStack held = player.getMainHandItem();
                    // The signature is the selected slot plus the item type. Switching slots or
                    // items resets the timer, but a change in stack count does not.
                    String signature = player.getInventory().selected + ":" + held.getItem();
                    // An empty hand always resets the timer, so bare hands never burn.
                    if (held.isEmpty() || !signature.equals(Nbt.getString(instance.data(), key, ""))) {
                        instance.data().putString(key, signature);
                        instance.data().putInt(key + "_since", age);
                        return;
                    }
                    // For example, if the signature was stored at age 40, the warning shows at age
                    // 100 (held_for 60). Fire starts at age 140 (held_for 100) and is renewed for
                    // 2 seconds every 20 ticks after that.
                    int held_for = age - Nbt.getInt(instance.data(), key + "_since", age);
                    if (held_for == 60) V12.actionBar(player, "telrelin.hot_hands.warning", ChatFormatting.GOLD);
                    if (held_for >= 100 && held_for % 20 == 0) {
                        player.igniteForSeconds(2);
                        PlayerUtil.level(player).sendParticles(ParticleTypes.FLAME, player.getX(), player.getY() + 1, player.getZ(), 10, 0.3, 0.3, 0.3, 0.02);
                    }
                });
    }

    // Shuffles swappable blocks around the center, saving originals so they can be restored.
    static void shuffle(ServerLevel level, BlockPos center, EventInstance instance) {
        // Scans an 11x7x11 box (847 positions). It skips unswappable blocks, ores, falling blocks,
        // leaves, and positions this instance already snapshotted, so a second shuffle never
        // overwrites an original snapshot.
        List<BlockPos> positions = new ArrayList<>();
        List<BlockState> states = new ArrayList<>();
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-5, -3, -5), center.offset(5, 3, 5))) {
            BlockState state = level.getBlockState(pos);
            if (!V12.swappable(level, pos) || WorldUtil.isOre(state)
                    || state.getBlock() instanceof FallingBlock || state.getBlock() instanceof LeavesBlock
                    || BlockSnapshot.contains(instance.data(), level, pos)) continue;
            // betweenClosed reuses a single mutable position, so a copy must be stored.
            positions.add(pos.immutable());
            states.add(state);
        }
        // Only the states are permuted while the positions keep their order, so the same set of
        // blocks is redistributed.
        Collections.shuffle(states);
        for (int i = 0; i < positions.size(); i++) {
            // Positions that got their own state back are skipped, so no snapshot is saved for
            // them.
            if (states.get(i) == level.getBlockState(positions.get(i))) continue;
            // The snapshot is taken before the write so restoreAll returns the original block, not
            // the shuffled one.
            BlockSnapshot.save(instance.data(), level, positions.get(i));
            // UPDATE_CLIENTS sends the change to clients without neighbor updates.
            level.setBlock(positions.get(i), states.get(i), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * True if start is inside the box, or if the segment from start to start plus velocity crosses
     * it. For example, start (0,0,0) with velocity (2,0,0) hits a box spanning x 1 to 1.5.
     */
    static boolean hitsBox(Vec3 start, Vec3 velocity, AABB box) {
        return box.contains(start) || box.clip(start, start.add(velocity)).isPresent();
    }
}
