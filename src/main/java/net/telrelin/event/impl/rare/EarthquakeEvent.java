/*
 * Runs a timed earthquake around each living participant. start stores whether the crack is
 * enabled and sends every target a screen shake lasting the remaining ticks; players who join or
 * respawn get the same shake. On every tick where the remaining count is a multiple of ten, tick
 * launches loose ground blocks near each player as falling blocks. On the single halfway tick it
 * also cuts a crack beside them when the crack flag is set. canMove gates both effects.
 */
package net.telrelin.event.impl.rare;

import java.util.Random;
import java.util.Set;

import net.chaoscore.util.Nbt;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventType;
import net.telrelin.event.Polarity;
import net.telrelin.network.ChaosNetworking;
import net.telrelin.network.ScreenShakePayload;
import net.telrelin.util.LocationUtil;
import net.telrelin.util.PlayerUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A timed ground tremor: falling-block drops plus a surface crack halfway through, with a camera shake. */
public class EarthquakeEvent extends RareEvent {

    /**
     * Shared by tick and crack for counts, offsets and velocities; the crack's direction comes
     * from the level's random instead.
     */
    private final Random random = new Random();

    public EarthquakeEvent(String path) {
        super(path, Polarity.NEGATIVE, EventType.TIMED, Set.of("disaster"));
        param("min_seconds", 15);
        param("max_seconds", 25);
        // Non-zero opens a crack halfway through the event.
        param("crack", 1);
    }

    @Override
    public int rollDuration(EventContext ctx) {
        // Converts the seconds value read from the min/max params into ticks at 20 per second, so
        // 20 seconds gives 400 ticks.
        return seconds(ctx, "min_seconds", "max_seconds") * 20;
    }

    @Override
    public void start(EventInstance instance, EventContext ctx) {
        // Kept in instance data so tick, which gets no context, can read it; any positive param
        // value turns the crack on.
        instance.data().putBoolean("crack", ctx.params().getInt("crack") > 0);
        for (ServerPlayer player : ctx.targets()) {
            shake(instance, player);
        }
    }

    private static void shake(EventInstance instance, ServerPlayer player) {
        // The shake length is the event's remaining ticks, so a player who joins late gets a shake
        // that stops when the event does.
        ChaosNetworking.send(player, new ScreenShakePayload(1.2f, instance.remainingTicks()));
    }

    @Override
    public void onPlayerJoin(EventInstance instance, ServerPlayer player) {
        shake(instance, player);
    }

    @Override
    public void onPlayerRespawn(EventInstance instance, ServerPlayer player) {
        shake(instance, player);
    }

    @Override
    public void tick(EventInstance instance, MinecraftServer server) {
        // True on exactly one tick, when remaining equals half the total by integer division
        // (total 400 gives 200, total 401 gives 200); a missing flag counts as enabled.
        boolean crackNow = Nbt.getBoolean(instance.data(), "crack", true)
                && instance.remainingTicks() == instance.totalTicks() / 2;
        // The crack tick need not be a multiple of ten (total 410 cracks at 205), so it has to
        // pass this filter on its own.
        if (instance.remainingTicks() % 10 != 0 && !crackNow) {
            return;
        }
        forEachAlive(instance.participants(), server, player -> {
            ServerLevel level = PlayerUtil.level(player);
            if (crackNow) {
                crack(level, player);
            }
            // On a crack-only tick this stops the block drops from running as well.
            if (instance.remainingTicks() % 10 != 0) {
                return;
            }
            // Three to six blocks per player per drop tick.
            int count = 3 + random.nextInt(4);
            for (int i = 0; i < count; i++) {
                // nextInt(17) - 8 gives an offset from -8 to 8, a 17 by 17 square centred on the
                // player.
                int x = player.getBlockX() + random.nextInt(17) - 8;
                int z = player.getBlockZ() + random.nextInt(17) - 8;
                // Takes the block one below the Y that LocationUtil.groundY returns for that
                // column, searched from the player's height.
                BlockPos pos = new BlockPos(x, LocationUtil.groundY(level, x, z, player.getBlockY()) - 1, z);
                BlockState state = level.getBlockState(pos);
                if (canMove(level, pos, state)) {
                    FallingBlockEntity falling = FallingBlockEntity.fall(level, pos, state);
                    falling.setDeltaMovement(random.nextGaussian() * 0.1, 0.35 + random.nextDouble() * 0.2,
                            random.nextGaussian() * 0.1);
                    // Marks the entity so its new velocity is sent to clients rather than left
                    // server-side.
                    falling.hurtMarked = true;
                }
            }
        });
    }

    /**
     * Breaks a six-block line of ground beside the player, up to four blocks deep.
     */
    private void crack(ServerLevel level, ServerPlayer player) {
        // The line runs along this direction and is shifted sideways along its clockwise
        // perpendicular, so it lies parallel to one side of the player.
        Direction direction = Direction.Plane.HORIZONTAL.getRandomDirection(level.getRandom());
        int offset = 3 + random.nextInt(4);            // 3..6 blocks to the side of the player
        int x0 = player.getBlockX() + direction.getClockWise().getStepX() * offset;
        int z0 = player.getBlockZ() + direction.getClockWise().getStepZ() * offset;
        // i from -3 to 2 covers six columns centred on the shifted point.
        for (int i = -3; i < 3; i++) {
            int x = x0 + direction.getStepX() * i;
            int z = z0 + direction.getStepZ() * i;
            int top = LocationUtil.groundY(level, x, z, player.getBlockY()) - 1;
            // d from 0 to 3 reaches four blocks down; destroyBlock with true drops the broken
            // blocks as items.
            for (int d = 0; d <= 3; d++) {
                BlockPos pos = new BlockPos(x, top - d, z);
                BlockState state = level.getBlockState(pos);
                if (canMove(level, pos, state)) {
                    level.destroyBlock(pos, true);
                }
            }
        }
    }

    /**
     * Skips air, fluids, block entities, unbreakable blocks (negative destroy speed) and positions
     * outside the world border.
     */
    private static boolean canMove(ServerLevel level, BlockPos pos, BlockState state) {
        return !state.isAir()
                && state.getFluidState().isEmpty()
                && level.getBlockEntity(pos) == null
                && state.getDestroySpeed(level, pos) >= 0
                && level.getWorldBorder().isWithinBounds(pos);
    }
}
