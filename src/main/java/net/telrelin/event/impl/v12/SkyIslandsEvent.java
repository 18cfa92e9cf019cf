/*
 * A one-shot positive event that builds floating islands above overworld targets. canRun needs at
 * least one target in the overworld, and start skips all other targets. For each overworld target,
 * StructureSpacing picks an anchor near the player, and 3 to 5 islands are built with island() in
 * a jittered ring around it. Only the first island is given a loot chest and only the second a
 * tree.
 */
package net.telrelin.event.impl.v12;

import java.util.Random;
import java.util.Set;

import net.telrelin.TelreLin;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventType;
import net.telrelin.event.Polarity;
import net.telrelin.event.impl.epic.EpicEvent;
import net.telrelin.util.BuildUtil;
import net.telrelin.util.PlayerUtil;
import net.telrelin.util.StructureSpacing;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class SkyIslandsEvent extends EpicEvent {
    public SkyIslandsEvent(String id) {
        super(id, Polarity.POSITIVE, EventType.INSTANT, Set.of());
    }

    @Override
    public boolean canRun(EventContext ctx) {
        return ctx.targets().stream().anyMatch(p -> p.level().dimension() == Level.OVERWORLD);
    }

    @Override
    public void start(EventInstance instance, EventContext ctx) {
        for (ServerPlayer player : ctx.targets()) {
            ServerLevel level = PlayerUtil.level(player);
            if (level.dimension() != Level.OVERWORLD) continue;
            BlockPos anchor = StructureSpacing.place(level, player.blockPosition(), 21, 12000, true, null);
            // Gives 3 to 5 islands.
            int islands = 3 + ctx.random().nextInt(3);
            for (int i = 0; i < islands; i++) {
                // The angles are evenly spaced, each with up to 0.5 radians of jitter. With 4
                // islands the base angles are 0, π/2, π and 3π/2.
                double angle = 2 * Math.PI * i / islands + ctx.random().nextDouble() * 0.5;
                int distance = 8 + ctx.random().nextInt(10);
                // Each center lies 8 to 17 blocks out horizontally and 18 to 27 blocks above the
                // anchor.
                BlockPos center = anchor.offset((int) (Math.cos(angle) * distance), 18 + ctx.random().nextInt(10), (int) (Math.sin(angle) * distance));
                // An island whose top would come within 8 blocks of the build limit is skipped. If
                // island 0 is skipped, no chest is placed.
                if (center.getY() + 8 >= level.getMaxBuildHeight()) continue;
                island(level, center, 3 + ctx.random().nextInt(2), i == 0, i == 1, ctx.random());
            }
        }
    }

    static void island(ServerLevel level, BlockPos center, int radius, boolean chest, boolean tree, Random random) {
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                double distance = Math.sqrt(x * x + z * z);
                // The 0.3 margin rounds the disc edge. With radius 3, offset (3,1) at distance
                // 3.16 is included, while (2,3) at 3.61 is not.
                if (distance > radius + 0.3) continue;
                // With radius 3, the center gets thickness 4 and the rim at distance 3 gets 1.
                // That means four stone layers under the grass and dirt at the center and one at
                // the edge.
                int thickness = (int) Math.round(radius - distance) + 1;
                // No instance data is passed here, unlike the pirate ship builder.
                BuildUtil.place(level, center.offset(x, 0, z), Blocks.GRASS_BLOCK.defaultBlockState(), null);
                BuildUtil.place(level, center.offset(x, -1, z), Blocks.DIRT.defaultBlockState(), null);
                for (int y = 2; y <= thickness + 1; y++) {
                    BuildUtil.place(level, center.offset(x, -y, z), stone(random), null);
                }
            }
        }
        if (tree) {
            // The trunk is four logs above the center. A 5x5 leaf layer covers heights 3 and 4,
            // and a 3x3 layer sits at height 5.
            for (int y = 1; y <= 4; y++) {
                BuildUtil.place(level, center.above(y), Blocks.OAK_LOG.defaultBlockState(), null);
            }
            BlockState leaves = Blocks.OAK_LEAVES.defaultBlockState();
            for (BlockPos pos : BlockPos.betweenClosed(center.offset(-2, 3, -2), center.offset(2, 4, 2))) {
                BuildUtil.place(level, pos, leaves, null);
            }
            for (BlockPos pos : BlockPos.betweenClosed(center.offset(-1, 5, -1), center.offset(1, 5, 1))) {
                BuildUtil.place(level, pos, leaves, null);
            }
        }
        if (chest && BuildUtil.canPlace(level, center.above())) {
            PlayerUtil.placeLootChest(level, center.above(), TelreLin.lootTable("event/rare/treasure"));
        }
    }

    private static BlockState stone(Random random) {
        // On a 0–99 roll, stone() gives 6% iron, 6% coal, 3% gold, 2% redstone, 1% diamond and 82%
        // stone.
        int roll = random.nextInt(100);
        if (roll < 6) return Blocks.IRON_ORE.defaultBlockState();
        if (roll < 12) return Blocks.COAL_ORE.defaultBlockState();
        if (roll < 15) return Blocks.GOLD_ORE.defaultBlockState();
        if (roll < 17) return Blocks.REDSTONE_ORE.defaultBlockState();
        if (roll < 18) return Blocks.DIAMOND_ORE.defaultBlockState();
        return Blocks.STONE.defaultBlockState();
    }
}
