/*
 * Registers five mythic events with EventRegistry: a shadow hunt assembled from RewardEvent
 * callbacks, and four arena events that subclass ArenaEvent18 and override its setup, tickFighter,
 * beforeRelease and onBossDeath hooks. Each arena setup places blocks through set, spawns loot,
 * mobs or bosses, teleports the player in and returns true, or false when the required boss fails
 * to spawn. Per-player state lives in the CompoundTag d: the heist keeps an alarm countdown, the
 * mirror realm stores its portal position, the time rift stores its boss stage, and "center" is
 * read back later. Heist loot carries the HEIST_LOOT tag so beforeRelease can find and discard it.
 */
package net.telrelin.event.impl.v18;

import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.chaoscore.item.CoreItems;
import net.chaoscore.util.Nbt;
import net.telrelin.arena.ArenaBuilder;
import net.telrelin.arena.ArenaManager;
import net.telrelin.entity.ChaosEntities;
import net.telrelin.entity.boss.ChaosBoss;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventRegistry;
import net.telrelin.event.Polarity;
import net.telrelin.event.Tier;
import net.telrelin.util.ChaosText;
import net.telrelin.util.PlayerUtil;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Mythic events: a chip heist plus set-piece boss and arena challenges. */
final class Mythic18Events {

    /**
     * Only static members and the nested event classes are used, so no instance is ever created.
     */
    private Mythic18Events() {
    }

    /**
     * Entity tag put on every chip ItemEntity spawned by the heist; beforeRelease discards only
     * entities carrying it.
     */
    static final String HEIST_LOOT = "telrelin_heist";

    /**
     * The four arena events are registered as new instances; the shadow hunt is built through the
     * RewardEvent builder inside shadowHunt.
     */
    static void register() {
        EventRegistry.register(new CasinoHeist());
        shadowHunt();
        EventRegistry.register(new KrakenFight());
        EventRegistry.register(new MirrorRealm());
        EventRegistry.register(new TimeRift());
    }

    // ---- shadow_hunt -------------------------------------------------------

    private static void shadowHunt() {
        RewardEvent hunt = RewardEvent.of("shadow_hunt", Tier.MYTHIC, Polarity.NEGATIVE, 300,
                "event/mythic/shadow_hunt", 150);
        // The stalker is marked by the hunt and tracked on the instance, which is what lets
        // removeSpawned clear it in onEnd; "hunted" is recorded in the player's event data.
        hunt.onApply((inst, p) -> {
            ChaosBoss stalker = Epic18Mobs.boss(p, ChaosEntities.SHADOW_STALKER, 0, new Random());
            V18.track(inst, hunt.mark(stalker));
            Basic18Effects.data(inst, p).putBoolean("hunted", true);
            ArenaEvent18.title(p, ChaosText.tr("telrelin.shadow_hunt.title").withStyle(ChatFormatting.DARK_PURPLE),
                    ChaosText.tr("telrelin.shadow_hunt.subtitle"));
        }).onTick((inst, p, age) -> {
            // Keep the hunted player in darkness.
            if (age % 40 == 0) {
                // Darkness lasting 30 ticks at amplifier 0 is reapplied whenever age is a multiple
                // of 40.
                PlayerUtil.effect(p, MobEffects.DARKNESS, 30, 0);
            }
        }).onMarkedDeath((inst, server, dead, killer) -> {
            // A stalker death sets "slain" for every participant, not only for the killer.
            for (UUID id : inst.participants()) {
                Basic18Effects.data(inst, id).putBoolean("slain", true);
            }
        }).onEnd((inst, server) -> {
            // The flags are OR-ed, so one slain flag on any participant cancels the survival
            // reward for everyone.
            boolean slain = false;
            for (UUID id : inst.participants()) {
                slain |= Nbt.getBoolean(Basic18Effects.data(inst, id), "slain", false);
            }
            if (!slain) {
                for (UUID id : inst.participants()) {
                    ServerPlayer sp = server.getPlayerList().getPlayer(id);
                    // Pays 50 chips only to participants who are online and alive, and only when
                    // the timer has fully run out (remainingTicks <= 0).
                    if (sp != null && sp.isAlive() && inst.remainingTicks() <= 0) {
                        V18.chips(sp, 50);
                        V18.say(sp, "telrelin.shadow_hunt.survived", ChatFormatting.GREEN);
                    }
                }
            }
            // Spawned entities are removed whether or not the stalker was slain.
            V18.removeSpawned(inst, server);
        });
    }

    // ---- casino_heist ------------------------------------------------------

    /** Cross the vault to the exit past moving red beams — touching one sets off the alarm. */
    static final class CasinoHeist extends ArenaEvent18 {

        CasinoHeist() {
            super("casino_heist", Polarity.MIXED, 180, "event/mythic/casino_heist", 100);
        }

        /**
         * Base Z offsets of the five beams from the center, lying between the start at z -19 and
         * the exit at z 21.
         */
        private static final int[] BEAMS = {-12, -6, 0, 6, 12};

        /**
         * Each beam sways up to ±2.2 blocks around its base; the i * 1.3 phase keeps the beams out
         * of step. Example: i = 1, age = 0 gives -6 + sin(1.3) * 2.2 ≈ -3.88.
         */
        private static double beamZ(int i, int age) {
            return BEAMS[i] + Math.sin(age * 0.05 + i * 1.3) * 2.2;
        }

        /**
         * X position of the safe gap in beam i, swinging within ±9 blocks, inside the ±12 span the
         * beam covers; i = 0 at age 0 gives 0.
         */
        private static double gapX(int i, int age) {
            return Math.sin(age * 0.03 + i * 2.1) * 9.0;
        }

        @Override
        protected boolean setup(EventInstance inst, ServerLevel level, ServerPlayer p, BlockPos c,
                                CompoundTag d, Random rng) {
            BlockState floor = Blocks.POLISHED_BLACKSTONE.defaultBlockState();
            BlockState gold = Blocks.GOLD_BLOCK.defaultBlockState();
            BlockState wall = Blocks.BLACK_CONCRETE.defaultBlockState();
            for (int dx = -13; dx <= 13; dx++) {
                for (int dz = -21; dz <= 21; dz++) {
                    // The vault spans dx -13..13 and dz -21..21; edge columns get black concrete
                    // walls from y 0 to 5, under a sea-lantern ceiling at y 6. Floor tiles are
                    // gold wherever dx + dz is a multiple of 6, negatives included, since -6 % 6
                    // is 0.
                    boolean edge = Math.abs(dx) == 13 || Math.abs(dz) == 21;
                    set(p, c.offset(dx, -1, dz), (dx + dz) % 6 == 0 ? gold : floor);
                    set(p, c.offset(dx, 6, dz), Blocks.SEA_LANTERN.defaultBlockState());
                    if (edge) {
                        for (int y = 0; y < 6; y++) {
                            set(p, c.offset(dx, y, dz), wall);
                        }
                    }
                }
            }
            // Vault exit at the far end.
            for (int dx = -1; dx <= 1; dx++) {
                // Emerald replaces the far wall at z 21 in columns -1..1 and the floor at z 20,
                // marking the zone tickFighter treats as the escape (pz >= 19, |px| <= 2).
                for (int y = 0; y < 3; y++) {
                    set(p, c.offset(dx, y, 21), Blocks.EMERALD_BLOCK.defaultBlockState());
                }
                set(p, c.offset(dx, -1, 20), Blocks.EMERALD_BLOCK.defaultBlockState());
            }
            // Scattered chip loot.
            for (int i = 0; i < 45; i++) {
                // About one stack in ten is CHIP_10, the rest CHIP_1, each of 1 to 4 items,
                // dropped within x -11..11 and z -17..17 of the center so it stays inside the
                // walls.
                ItemStack stack = new ItemStack(rng.nextInt(10) == 0 ? CoreItems.CHIP_10 : CoreItems.CHIP_1,
                        1 + rng.nextInt(4));
                ItemEntity ie = new ItemEntity(
                        level, c.getX() + 0.5 + rng.nextInt(23) - 11, c.getY() + 0.2,
                        c.getZ() + 0.5 + rng.nextInt(35) - 17, stack);
                // The tag is added before the entity enters the level, so the beforeRelease filter
                // can always match it.
                ie.addTag(HEIST_LOOT);
                claimEntity(p, ie);
                level.addFreshEntity(ie);
            }
            // The player starts at the near end; yaw 0 faces +Z, toward the beams and the exit.
            ArenaManager.teleportIn(p, c.offset(0, 0, -19), 0.0F);
            title(p, ChaosText.tr("telrelin.casino_heist.title").withStyle(ChatFormatting.GOLD),
                    ChaosText.tr("telrelin.casino_heist.subtitle"));
            return true;
        }

        @Override
        protected void tickFighter(EventInstance inst, ServerLevel level, ServerPlayer p, BlockPos c,
                                   CompoundTag d, int age) {
            // On even ticks each beam is drawn as a red dust point every 0.5 block from x -12 to
            // 12, one block above the floor, skipping points within 1.6 of the gap. With the gap
            // at 0 that skips -1.5..1.5, seven points.
            if (age % 2 == 0) {
                DustParticleOptions red = new DustParticleOptions(Vec3.fromRGB24(0xFF2020).toVector3f(), 1.0F);
                for (int i = 0; i < BEAMS.length; i++) {
                    double beamZ = c.getZ() + 0.5 + beamZ(i, age);
                    double gap = gapX(i, age);
                    for (double x = -12; x <= 12; x += 0.5) {
                        if (Math.abs(x - gap) < 1.6) {
                            continue; // the safe gap in this beam
                        }
                        level.sendParticles(red, c.getX() + 0.5 + x, c.getY() + 1.0, beamZ,
                                1, 0, 0, 0, 0);
                    }
                }
            }
            // The check below uses the value read before this decrement, so a freshly set 60
            // blocks new triggers for the next 60 ticks and the alarm can fire again on the 61st.
            int alarm = Nbt.getInt(d, "alarm", 0);
            if (alarm > 0) {
                d.putInt("alarm", alarm - 1);
            }
            // Player offset from the center block's middle, the same frame in which beamZ and gapX
            // are expressed.
            double px = p.getX() - c.getX() - 0.5;
            double pz = p.getZ() - c.getZ() - 0.5;
            // A beam can only touch the player while feet are below 1.1 above the floor and the
            // head reaches above the beam at 1.0, so a high enough jump passes over.
            if (alarm == 0 && p.getY() - c.getY() < 1.1 && p.getY() + p.getBbHeight() > c.getY() + 1.0) {
                for (int i = 0; i < BEAMS.length; i++) {
                    // Hit test mirrors the drawing: within 0.5 of the beam's Z and outside the
                    // gap's 1.6 half-width. Example: gap at 3.0 and px 4.7 gives 1.7, which counts
                    // as a hit.
                    if (Math.abs(pz - beamZ(i, age)) < 0.5 && Math.abs(px - gapX(i, age)) >= 1.6) {
                        d.putInt("alarm", 60);
                        p.hurt(level.damageSources().magic(), 4.0F);
                        Mob guard = spawn(level, p, EntityType.VINDICATOR,
                                c.offset(0, 0, (int) Math.round(pz) + (pz > 0 ? -4 : 4)), 0.0F);
                        if (guard != null) {
                            guard.setTarget(p);
                        }
                        V18.actionBar(p, "telrelin.casino_heist.alarm", ChatFormatting.RED);
                        level.playSound(null, p.blockPosition(), SoundEvents.BELL_BLOCK, SoundSource.HOSTILE, 2.0F,
                                1.5F);
                        // Stops after the first beam, so a player straddling two beams is hurt and
                        // alarmed once per tick.
                        break;
                    }
                }
            }
            // The escape check runs every tick, even while the alarm is counting down.
            if (pz >= 19 && Math.abs(px) <= 2) {
                win(inst, level.getServer(), p, d, ChaosText.tr("telrelin.casino_heist.escaped"));
            }
        }

        @Override
        protected void beforeRelease(MinecraftServer server, ServerPlayer p, CompoundTag d) {
            ServerLevel level = ArenaManager.level(server);
            // Without the arena level no lookup is possible, so any tagged loot stays in place.
            if (level == null) {
                return;
            }
            // The search box reaches 16 blocks across, 8 up and down and 24 along Z from the
            // center, covering the whole 27 by 43 vault with margin.
            BlockPos c = BlockPos.of(Nbt.getLong(d, "center", 0L));
            for (ItemEntity ie : level.getEntitiesOfClass(
                    ItemEntity.class,
                    new AABB(c).inflate(16, 8, 24),
                    e -> e.getTags().contains(HEIST_LOOT))) {
                ie.discard();
            }
        }
    }

    // ---- kraken ------------------------------------------------------------

    /** A round prismarine arena around a central pool where the Kraken spawns. */
    static final class KrakenFight extends ArenaEvent18 {

        KrakenFight() {
            super("kraken", Polarity.NEGATIVE, 600, "event/mythic/kraken", 150);
        }

        @Override
        protected boolean setup(EventInstance inst, ServerLevel level, ServerPlayer p, BlockPos c,
                                CompoundTag d, Random rng) {
            BlockState[] stone = {
                    Blocks.PRISMARINE.defaultBlockState(), Blocks.PRISMARINE_BRICKS.defaultBlockState(),
                    Blocks.DARK_PRISMARINE.defaultBlockState()};
            // The arena is a disc of radius 18.5 floored with random prismarine at y -5. Within
            // radius 9 a four-deep water pool fills y -4 to -1; outside it the same layers are
            // stone. Beyond 17.5 a three-high wall rises, so (18, 0) at distance 18 is wall and
            // (18, 5) at 18.68 is skipped.
            for (int dx = -18; dx <= 18; dx++) {
                for (int dz = -18; dz <= 18; dz++) {
                    double dist = Math.sqrt(dx * dx + dz * dz);
                    if (dist > 18.5) {
                        continue;
                    }
                    set(p, c.offset(dx, -5, dz), stone[rng.nextInt(3)]);
                    // Water pool in the middle.
                    if (dist <= 9) {
                        for (int y = -4; y <= -1; y++) {
                            set(p, c.offset(dx, y, dz), Blocks.WATER.defaultBlockState());
                        }
                    } else {
                        for (int y = -4; y <= -1; y++) {
                            set(p, c.offset(dx, y, dz), stone[rng.nextInt(3)]);
                        }
                        if (dist > 17.5) {
                            for (int y = 0; y < 3; y++) {
                                set(p, c.offset(dx, y, dz), Blocks.PRISMARINE_WALL.defaultBlockState());
                            }
                        }
                    }
                }
            }
            // Four pillars topped with sea lanterns.
            for (int[] pillar : new int[][]{{12, 12}, {-12, 12}, {12, -12}, {-12, -12}}) {
                for (int y = 0; y < 4; y++) {
                    set(p, c.offset(pillar[0], y, pillar[1]), Blocks.PRISMARINE_BRICKS.defaultBlockState());
                }
                set(p, c.offset(pillar[0], 4, pillar[1]), Blocks.SEA_LANTERN.defaultBlockState());
            }
            // The Kraken spawns at the pool's bottom layer; if it fails to spawn, setup returns
            // false before the player is moved.
            ChaosBoss kraken = boss(level, p, ChaosEntities.KRAKEN, c.offset(0, -4, 0), d, 1.0);
            if (kraken == null) {
                return false;
            }
            // Entry point z -13 is outside the pool's radius of 9, on stone, facing the pool.
            ArenaManager.teleportIn(p, c.offset(0, 0, -13), 0.0F);
            title(p, kraken.getDisplayName().copy().withStyle(ChatFormatting.DARK_AQUA),
                    ChaosText.tr("telrelin.arena.enter"));
            return true;
        }
    }

    // ---- mirror_realm ------------------------------------------------------

    /** A copy of the player's surroundings filled with hostile mobs — reach the exit portal. */
    static final class MirrorRealm extends ArenaEvent18 {

        MirrorRealm() {
            super("mirror_realm", Polarity.NEGATIVE, 240, "event/mythic/mirror_realm", 120);
        }

        @Override
        protected boolean setup(EventInstance inst, ServerLevel level, ServerPlayer p, BlockPos c,
                                CompoundTag d, Random rng) {
            ServerLevel src = PlayerUtil.level(p);
            BlockPos o = p.blockPosition();
            // Copies a 31 by 31 area around the player from 4 below to 12 above, placing a bedrock
            // floor at -5 under every column.
            int r = 15;
            // Copy the surroundings, skipping air and blocks with block entities.
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    for (int dy = -4; dy <= 12; dy++) {
                        BlockState s = src.getBlockState(o.offset(dx, dy, dz));
                        // Air is skipped and so are blocks with block entities, so only plain
                        // block states are placed into the arena.
                        if (s.isAir() || s.hasBlockEntity()) {
                            continue;
                        }
                        set(p, c.offset(dx, dy, dz), s);
                    }
                    set(p, c.offset(dx, -5, dz), Blocks.BEDROCK.defaultBlockState());
                }
            }
            // Sealed box of stained glass.
            for (int dx = -r - 1; dx <= r + 1; dx++) {
                // A purple glass ring at distance r + 1 = 16, from -5 to 14, walls in the copy.
                for (int dz = -r - 1; dz <= r + 1; dz++) {
                    if (Math.abs(dx) == r + 1 || Math.abs(dz) == r + 1) {
                        for (int dy = -5; dy <= 14; dy++) {
                            set(p, c.offset(dx, dy, dz), Blocks.PURPLE_STAINED_GLASS.defaultBlockState());
                        }
                    }
                }
            }
            // The exit portal: 12 blocks from the player, at ground level in the copy.
            double ang = rng.nextDouble() * Math.PI * 2;
            // The portal lies at a random angle about 12 blocks out, truncated toward zero.
            // Example: an angle of π/4 gives 8.49, so (8, 8).
            int px = (int) (Math.cos(ang) * 12);
            int pz = (int) (Math.sin(ang) * 12);
            int groundY = -4;
            // Scans down from 12 for the first height whose block below is not air and stands the
            // portal there; -4 is used if nothing is found.
            for (int dy = 12; dy >= -4; dy--) {
                if (!level.getBlockState(c.offset(px, dy - 1, pz)).isAir()) {
                    groundY = dy;
                    break;
                }
            }
            BlockPos portal = c.offset(px, groundY, pz);
            // Crying-obsidian jambs on both sides plus a lintel at y 3, with the middle cleared to
            // air for y 0..2, leave a 1 by 3 doorway.
            for (int y = 0; y <= 3; y++) {
                set(p, portal.offset(-1, y, 0), Blocks.CRYING_OBSIDIAN.defaultBlockState());
                set(p, portal.offset(1, y, 0), Blocks.CRYING_OBSIDIAN.defaultBlockState());
            }
            set(p, portal.offset(0, 3, 0), Blocks.CRYING_OBSIDIAN.defaultBlockState());
            for (int y = 0; y < 3; y++) {
                set(p, portal.offset(0, y, 0), Blocks.AIR.defaultBlockState());
            }
            // tickFighter reads this stored position back to draw particles and detect the exit.
            d.putLong("portal", portal.asLong());
            // Up to 8 nearby animals reappear as hostile mobs, plus a few mobs dropping in from above.
            int spawned = 0;
            for (Animal an : src.getEntitiesOfClass(
                    Animal.class, new AABB(o)
                            .inflate(r, 8, r))) {
                // The post-increment check lets animals 0 through 7 each become a mob and stops at
                // the ninth, giving at most 8.
                if (spawned++ >= 8) {
                    break;
                }
                // Each mob spawns at the animal's offset from the player, mirrored around the
                // arena center.
                BlockPos rel = c.offset(an.getBlockX() - o.getX(), an.getBlockY() - o.getY(),
                        an.getBlockZ() - o.getZ());
                Mob mob = rng.nextBoolean() ? spawn(level, p, EntityType.ZOMBIE, rel, 0.0F)
                        : spawn(level, p, EntityType.SPIDER, rel, 0.0F);
                if (mob != null) {
                    mob.setTarget(p);
                }
            }
            // Six more mobs, picked from five types, spawn at height 13 just under the glass top
            // within ±12 of the center, with 200 ticks of slow falling so they drift down.
            for (int i = 0; i < 6; i++) {
                List<EntityType<? extends Mob>> types = List.of(
                        EntityType.ZOMBIE, EntityType.SKELETON, EntityType.SPIDER, EntityType.CREEPER,
                        EntityType.WITCH);
                EntityType<? extends Mob> t = types.get(rng.nextInt(types.size()));
                BlockPos up = c.offset(rng.nextInt(25) - 12, 13, rng.nextInt(25) - 12);
                Mob m = spawn(level, p, t, up, 0.0F);
                if (m != null) {
                    m.setTarget(p);
                    m.addEffect(new MobEffectInstance(
                            MobEffects.SLOW_FALLING, 200, 0));
                }
            }
            // The player arrives one block above the center with their current yaw, matching where
            // they stood in the copy.
            ArenaManager.teleportIn(p, c.offset(0, 1, 0), p.getYRot());
            title(p, ChaosText.tr("telrelin.mirror_realm.title").withStyle(ChatFormatting.LIGHT_PURPLE),
                    ChaosText.tr("telrelin.mirror_realm.subtitle"));
            return true;
        }

        @Override
        protected void tickFighter(EventInstance inst, ServerLevel level, ServerPlayer p, BlockPos c,
                                   CompoundTag d, int age) {
            BlockPos portal = BlockPos.of(Nbt.getLong(d, "portal", 0L));
            // Reverse-portal particles mark the doorway every 4 ticks; the hint is shown every 200
            // ticks.
            if (age % 4 == 0) {
                level.sendParticles(ParticleTypes.REVERSE_PORTAL, portal.getX() + 0.5,
                        portal.getY() + 1.5, portal.getZ() + 0.5, 6, 0.3, 0.8, 0.1, 0.02);
            }
            if (age % 200 == 0) {
                V18.actionBar(p, "telrelin.mirror_realm.hint", ChatFormatting.LIGHT_PURPLE);
            }
            // Escape triggers when the player is within √2.5 ≈ 1.58 blocks of a point one block up
            // inside the doorway.
            if (p.position().distanceToSqr(portal.getX() + 0.5, portal.getY() + 1, portal.getZ() + 0.5) < 2.5) {
                win(inst, level.getServer(), p, d, ChaosText.tr("telrelin.mirror_realm.escaped"));
            }
        }
    }

    // ---- time_rift ---------------------------------------------------------

    /** Three bosses in sequence — each kill summons the next. */
    static final class TimeRift extends ArenaEvent18 {

        TimeRift() {
            super("time_rift", Polarity.NEGATIVE, 720, "event/mythic/time_rift", 250);
        }

        /**
         * Stage 0 is INFERNO_TITAN, 1 is VOID_WARDEN, and 2 or any higher value is LICH.
         */
        private static EntityType<? extends ChaosBoss> stage(int i) {
            return switch (i) {
                case 0 -> ChaosEntities.INFERNO_TITAN;
                case 1 -> ChaosEntities.VOID_WARDEN;
                default -> ChaosEntities.LICH;
            };
        }

        @Override
        protected boolean setup(EventInstance inst, ServerLevel level, ServerPlayer p, BlockPos c,
                                CompoundTag d, Random rng) {
            ArenaBuilder.build(level.getServer(), p.getUUID(), c,
                    ArenaBuilder.Style.VOID, rng);
            // The first boss spawns at the center with the same 0.6 argument every stage uses;
            // failing that, setup returns false and no stage is stored.
            ChaosBoss first = boss(level, p, stage(0), c, d, 0.6);
            if (first == null) {
                return false;
            }
            d.putInt("stage", 0);
            ArenaManager.teleportIn(p, c.offset(0, 0, -10), 0.0F);
            title(p, ChaosText.tr("telrelin.time_rift.title").withStyle(ChatFormatting.DARK_AQUA),
                    first.getDisplayName().copy());
            return true;
        }

        @Override
        protected void onBossDeath(EventInstance inst, MinecraftServer server, LivingEntity dead,
                                   ServerPlayer p, CompoundTag d) {
            // Advances the stage read from d. Example: stored 0 becomes 1 and brings VOID_WARDEN,
            // 1 becomes 2 and brings LICH, and 2 becomes 3 and closes the rift with a win.
            int stage = Nbt.getInt(d, "stage", 0) + 1;
            // A null player also ends the rift through win instead of spawning the next boss.
            if (stage >= 3 || p == null) {
                win(inst, server, p, d, ChaosText.tr("telrelin.time_rift.closed"));
                return;
            }
            ServerLevel level = ArenaManager.level(server);
            if (level == null) {
                return;
            }
            // The new stage is stored only once the arena level is known, then the player is
            // healed before the next boss appears.
            d.putInt("stage", stage);
            BlockPos c = BlockPos.of(Nbt.getLong(d, "center", 0L));
            ArenaManager.heal(p);
            ChaosBoss next = boss(level, p, stage(stage), c, d, 0.6);
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, c.getX() + 0.5, c.getY() + 1, c.getZ() + 0.5,
                    120, 2.0, 2.0, 2.0, 0.1);
            // The title shows stage + 1 of 3, so the second boss reads as 2 of 3; if the spawn
            // fails no title is shown, but the stage has already advanced.
            if (next != null) {
                title(p, ChaosText.tr("telrelin.time_rift.next", stage + 1, 3).withStyle(ChatFormatting.DARK_AQUA),
                        next.getDisplayName().copy());
            }
        }
    }
}
