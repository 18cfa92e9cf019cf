/*
 * Per-player timed event that surrounds each target outside an arena with endermen, each pulling
 * one nearby block out of the world to carry. Spawned endermen are tracked in instance data under
 * one key, which lets tick make them all teleport once at a fixed elapsed tick and lets end
 * discard them.
 */
package net.telrelin.event.impl.extra;

import java.util.Optional;
import java.util.Set;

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
import net.telrelin.util.PlayerUtil;
import net.telrelin.util.SpawnUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.level.block.state.BlockState;

/**
 * <strong>Bob the Destroyer (Epic, negative)</strong> — endermen spawn around each player, each picking up
 * a nearby block. After {@value #TELEPORT_AFTER} ticks they teleport around randomly.
 */
public class BobTheDestroyerEvent extends ChaosEvent {
    private static final String ENDERMEN = "endermen";
    private static final int TELEPORT_AFTER = 60;

    public BobTheDestroyerEvent(String path) {
        super(TelreLin.id(path), Tier.EPIC, Polarity.NEGATIVE, EventType.TIMED, Scope.PER_PLAYER, Set.of());
        param("min_endermen", 10);
        param("max_endermen", 14);
    }

    @Override
    public int rollDuration(EventContext ctx) {
        // 160 ticks in all: the teleport fires once 60 have passed, then the event runs 100 more.
        return TELEPORT_AFTER + 100;
    }

    @Override
    public boolean canRun(EventContext ctx) {
        // The event can run while at least one target is outside an arena; start skips the arena
        // ones again.
        return ctx.targets().stream().anyMatch(p -> !ArenaManager.isArena(p.level()));
    }

    @Override
    public void start(EventInstance instance, EventContext ctx) {
        int[] range = ctx.params().getRange("min_endermen", "max_endermen");
        for (ServerPlayer player : ctx.targets()) {
            if (!player.isAlive() || ArenaManager.isArena(player.level())) continue;
            ServerLevel level = PlayerUtil.level(player);
            // With the defaults 10 and 14 the bound is 5, so count is 10 to 14; if the second
            // value is not above the first, the bound is held at 1 so nextInt stays legal and
            // count equals the first value.
            int count = range[0] + ctx.random().nextInt(Math.max(1, range[1] - range[0] + 1));
            for (int i = 0; i < count; i++) {
                // A missing spawn spot skips just that enderman, so fewer than count may appear.
                Optional<BlockPos> pos = SpawnUtil.findSpawnPos(level, player.blockPosition(), 2, 6, ctx.random());
                if (pos.isEmpty()) continue;
                EnderMan enderman = EntityType.ENDERMAN.create(level);
                if (enderman == null) continue;
                enderman.moveTo(pos.get().getX() + 0.5, pos.get().getY(), pos.get().getZ() + 0.5,
                        ctx.random().nextFloat() * 360f, 0);
                // The block is grabbed before the enderman is added to the level, so it enters the
                // world already carrying it.
                grab(level, player, enderman, ctx);
                level.addFreshEntity(enderman);
                EpicEvent.track(instance, ENDERMEN, enderman);
            }
        }
    }

    private static void grab(ServerLevel level, ServerPlayer player, EnderMan enderman, EventContext ctx) {
        // Up to 20 random tries within 5 blocks on x and z and 2 on y; if all fail, the enderman
        // carries nothing.
        for (int attempt = 0; attempt < 20; attempt++) {
            BlockPos pos = player.blockPosition().offset(
                    ctx.random().nextInt(11) - 5, ctx.random().nextInt(5) - 2, ctx.random().nextInt(11) - 5);
            BlockState state = level.getBlockState(pos);
            float hardness = state.getDestroySpeed(level, pos);
            // Rejects air, unbreakable blocks (negative hardness), hardness above 50, anything
            // holding fluid, blocks with a block entity, spots outside the world border and the
            // block the player stands on.
            if (state.isAir() || hardness < 0 || hardness > 50 || !state.getFluidState().isEmpty()
                    || level.getBlockEntity(pos) != null || !level.getWorldBorder().isWithinBounds(pos)
                    || pos.equals(player.blockPosition().below())) {
                continue;
            }
            level.removeBlock(pos, false);
            enderman.setCarriedBlock(state);
            return;
        }
    }

    @Override
    public void tick(EventInstance instance, MinecraftServer server) {
        // Elapsed ticks are total minus remaining, so this body runs only on the tick where
        // exactly TELEPORT_AFTER have passed.
        if (instance.totalTicks() - instance.remainingTicks() != TELEPORT_AFTER) return;
        EpicEvent.forEachTracked(instance, ENDERMEN, server, entity -> {
            if (entity instanceof EnderMan enderman && enderman.isAlive()) {
                for (int attempt = 0; attempt < 16; attempt++) {
                    // Each try picks a point up to 32 blocks away on x and z and up to 8 up or
                    // down; the loop stops at the first successful teleport, and after 16 failures
                    // the enderman stays put.
                    double x = enderman.getX() + (enderman.getRandom().nextDouble() - 0.5) * 64;
                    double z = enderman.getZ() + (enderman.getRandom().nextDouble() - 0.5) * 64;
                    if (enderman.randomTeleport(x, enderman.getY() + enderman.getRandom().nextInt(17) - 8, z, true)) {
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void end(EventInstance instance, MinecraftServer server, EndReason reason) {
        EpicEvent.forEachTracked(instance, ENDERMEN, server, Entity::discard);
    }
}
