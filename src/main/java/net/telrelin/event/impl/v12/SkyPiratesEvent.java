/*
 * A timed shared-location event that builds a pirate ship in the sky above one target and crews it
 * with four tracked sky pirates. The length comes from the "seconds" parameter. start uses the
 * first target in a dimension without a ceiling, records the ship's replaced blocks into
 * instance.data() and spawns the crew. end discards the tracked pirates and restores the recorded
 * blocks.
 */
package net.telrelin.event.impl.v12;

import java.util.Set;

import net.telrelin.TelreLin;
import net.telrelin.entity.ChaosEntities;
import net.telrelin.entity.mob.SkyPirateEntity;
import net.telrelin.event.EndReason;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventType;
import net.telrelin.event.Polarity;
import net.telrelin.event.Scope;
import net.telrelin.event.impl.epic.EpicEvent;
import net.telrelin.util.BlockSnapshot;
import net.telrelin.util.BuildUtil;
import net.telrelin.util.PlayerUtil;
import net.telrelin.util.StructureSpacing;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class SkyPiratesEvent extends EpicEvent {
    public SkyPiratesEvent(String id) {
        super(id, Polarity.MIXED, EventType.TIMED, Scope.SHARED_LOCATION, Set.of());
        // The default length is 600 seconds, adjustable through the "seconds" parameter that
        // rollDuration reads.
        param("seconds", 600);
    }

    @Override
    public int rollDuration(EventContext ctx) {
        return seconds(ctx, "seconds");
    }

    @Override
    public boolean canRun(EventContext ctx) {
        // A dimension with a ceiling, such as the Nether, has no open sky for the ship.
        return ctx.targets().stream().anyMatch(player -> !player.level().dimensionType().hasCeiling());
    }

    @Override
    public void start(EventInstance instance, EventContext ctx) {
        ServerPlayer anchor = ctx.targets().stream().filter(player -> !player.level().dimensionType().hasCeiling()).findFirst().orElse(null);
        // canRun may have passed on a different target set, so with no usable target the instance
        // finishes at once.
        if (anchor == null) {
            instance.finish();
            return;
        }
        ServerLevel level = PlayerUtil.level(anchor);
        // Placement starts 14 blocks above the anchor player.
        BlockPos ship = StructureSpacing.place(level, anchor.blockPosition().above(14), 6, 12000, true, null);
        // The deck is clamped so the flag 8 blocks above it stays inside the world. A deck at max
        // minus 9 puts the flag at max minus 1.
        if (ship.getY() + 8 >= level.getMaxBuildHeight()) ship = new BlockPos(ship.getX(), level.getMaxBuildHeight() - 9, ship.getZ());
        build(level, ship, instance);
        for (int i = 0; i < 4; i++) {
            SkyPirateEntity pirate = ChaosEntities.SKY_PIRATE.create(level);
            if (pirate == null) continue;
            // The pirates stand at x offsets -3, -1, 1 and 3 along the deck, one block above it,
            // each facing a random direction.
            pirate.moveTo(ship.getX() - 3 + i * 2 + 0.5, ship.getY() + 1, ship.getZ() + 0.5, ctx.random().nextFloat() * 360, 0);
            pirate.finalizeSpawn(level, level.getCurrentDifficultyAt(ship), MobSpawnType.EVENT, null);
            // Persistence stops them despawning before end discards them.
            pirate.setPersistenceRequired();
            pirate.addTag("telrelin_event_mob");
            level.addFreshEntity(pirate);
            track(instance, "pirates", pirate);
        }
    }

    static void build(ServerLevel level, BlockPos deck, EventInstance instance) {
        BlockState hull = Blocks.DARK_OAK_PLANKS.defaultBlockState();
        BlockState rail = Blocks.SPRUCE_FENCE.defaultBlockState();
        for (int x = -5; x <= 5; x++) {
            // The hull is 5 blocks wide (z -2 to 2) along most of its length and narrows to 3 at
            // the ends, x = ±5.
            int half = Math.abs(x) == 5 ? 1 : 2;
            for (int z = -half; z <= half; z++) {
                BuildUtil.place(level, deck.offset(x, 0, z), hull, instance.data());
                // A keel layer sits under the middle 7x3 part of the deck.
                if (Math.abs(x) <= 3 && Math.abs(z) <= 1) {
                    BuildUtil.place(level, deck.offset(x, -1, z), Blocks.SPRUCE_PLANKS.defaultBlockState(), instance.data());
                }
                // Railings go on the edge blocks, which are the outer z rows and both ends.
                if (Math.abs(z) == half || Math.abs(x) == 5) BuildUtil.place(level, deck.offset(x, 1, z), rail, instance.data());
            }
        }
        // The mast runs from height 1 to 7, a white sail hangs one block aft across z -2 to 2 at
        // heights 3 to 6, and a black wool flag tops it at 8.
        for (int y = 1; y <= 7; y++) BuildUtil.place(level, deck.offset(0, y, 0), Blocks.SPRUCE_LOG.defaultBlockState(), instance.data());
        for (int y = 3; y <= 6; y++) {
            for (int z = -2; z <= 2; z++) {
                BuildUtil.place(level, deck.offset(1, y, z), Blocks.WHITE_WOOL.defaultBlockState(), instance.data());
            }
        }
        BuildUtil.place(level, deck.offset(0, 8, 0), Blocks.BLACK_WOOL.defaultBlockState(), instance.data());
        BlockPos chest = deck.offset(-4, 1, 0);
        if (BuildUtil.canPlace(level, chest)) {
            // placeLootChest is not given the instance data, so the chest position is snapshotted
            // here to be restored on end.
            BlockSnapshot.save(instance.data(), level, chest);
            PlayerUtil.placeLootChest(level, chest, TelreLin.lootTable("event/rare/treasure"));
        }
    }

    @Override
    public void end(EventInstance instance, MinecraftServer server, EndReason reason) {
        // The pirates are removed before the ship's blocks are restored.
        forEachTracked(instance, "pirates", server, V12::discard);
        BlockSnapshot.restoreAll(instance.data(), server);
    }
}
