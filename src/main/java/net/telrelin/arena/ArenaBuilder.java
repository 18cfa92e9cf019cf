package net.telrelin.arena;

import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Builds a themed arena around a center position. All fills go through
 * {@link ArenaManager#set}.
 */
public final class ArenaBuilder {

    /** Base radius of the arenas. */
    public static final int RADIUS = 15;

    /**
     * A Style with no case in build() falls through the switch and builds nothing.
     */
    public enum Style { FIRE, VOID, LICH }

    private ArenaBuilder() {}

    /**
     * Every random choice comes from r, so the same seeded Random gives the same block layout.
     */
    public static void build(MinecraftServer s, UUID owner, BlockPos c, Style style, Random r) {
        switch (style) {
            case FIRE  -> fire(s, owner, c, r);
            case VOID  -> voidArena(s, owner, c, r);
            case LICH  -> lich(s, owner, c, r);
        }
    }

    // ---- hellfire ravine: a brick floor ringed by a lava moat ----
    private static void fire(MinecraftServer s, UUID o, BlockPos c, Random r) {
        // Zones by distance d, with RADIUS 15 and floor 18: d <= 13 is brick floor, 13 < d <= 15
        // is lava, and beyond that a ledge runs out to 18.5. The bridges are placed after this
        // disk, so they overwrite the lava along the axes from 13 to 16.
        int floor = RADIUS + 3;
        for (int dx = -floor; dx <= floor; dx++) for (int dz = -floor; dz <= floor; dz++) {
            double d = Math.sqrt(dx * dx + dz * dz);
            if (d > floor + 0.5) continue;
            BlockPos top = c.offset(dx, -1, dz);
            // netherrack layer under everything
            set(s, o, top.below(), Blocks.NETHERRACK.defaultBlockState());
            if (d <= RADIUS - 2) {
                // the fighting floor: mostly brick, an occasional magma hazard
                set(s, o, top, r.nextInt(9) == 0
                        ? Blocks.MAGMA_BLOCK.defaultBlockState()
                        : Blocks.NETHER_BRICKS.defaultBlockState());
            } else if (d <= RADIUS) {
                // the moat ring: lava
                set(s, o, top, Blocks.LAVA.defaultBlockState());
            } else {
                // outside the ring: a brick ledge with a wall at the rim
                set(s, o, top, Blocks.NETHER_BRICKS.defaultBlockState());
                // Cells with d > 17.5 get a wall. It starts at c's own height, one above the
                // ledge, and stands 5 blocks tall.
                if (d > floor - 0.5) {
                    for (int h = 0; h < 5; h++) {
                        set(s, o, c.offset(dx, h, dz), Blocks.RED_NETHER_BRICKS.defaultBlockState());
                    }
                }
            }
        }
        // four brick bridges across the moat
        for (int i = RADIUS - 2; i <= RADIUS + 1; i++) {
            set(s, o, c.offset(i, -1, 0), Blocks.NETHER_BRICKS.defaultBlockState());
            set(s, o, c.offset(-i, -1, 0), Blocks.NETHER_BRICKS.defaultBlockState());
            set(s, o, c.offset(0, -1, i), Blocks.NETHER_BRICKS.defaultBlockState());
            set(s, o, c.offset(0, -1, -i), Blocks.NETHER_BRICKS.defaultBlockState());
        }
        // four brick pillars topped with glowstone
        for (int[] p : new int[][]{{8, 8}, {-8, 8}, {8, -8}, {-8, -8}}) {
            // Pillars at (±8, ±8) are about 11.3 from the center, on the brick floor. Glowstone
            // caps them at y + 4.
            for (int h = 0; h < 4; h++) set(s, o, c.offset(p[0], h, p[1]), Blocks.NETHER_BRICKS.defaultBlockState());
            set(s, o, c.offset(p[0], 4, p[1]), Blocks.GLOWSTONE.defaultBlockState());
        }
    }

    // ---- void shard: a checkerboard of obsidian and end stone bricks ----
    private static void voidArena(MinecraftServer s, UUID o, BlockPos c, Random r) {
        for (int dx = -RADIUS; dx <= RADIUS; dx++) for (int dz = -RADIUS; dz <= RADIUS; dz++) {
            double d = Math.sqrt(dx * dx + dz * dz);
            // The disk reaches d <= 15.5. Cells beyond 13.5 become purpur, a rim about two blocks
            // wide that overrides the checkerboard.
            if (d > RADIUS + 0.5) continue;
            // & 1 is used rather than % 2 because % 2 gives -1 for odd negative sums. For example,
            // dx + dz = -3 gives 1 here.
            BlockState tile = ((dx + dz) & 1) == 0
                    ? Blocks.OBSIDIAN.defaultBlockState()
                    : Blocks.END_STONE_BRICKS.defaultBlockState();
            // purpur rim around the edge
            if (d > RADIUS - 1.5) tile = Blocks.PURPUR_BLOCK.defaultBlockState();
            set(s, o, c.offset(dx, -1, dz), tile);
        }
        // six pillars of random height around the ring, each topped with an end rod
        for (int i = 0; i < 6; i++) {
            double ang = Math.PI * 2 * i / 6.0;
            // Pillars sit 12 from the center at 60° steps. For example, i = 1 gives (6, 10) after
            // rounding 6.0 and 10.39.
            int px = (int) Math.round(Math.cos(ang) * (RADIUS - 3));
            int pz = (int) Math.round(Math.sin(ang) * (RADIUS - 3));
            // Heights run from 3 to 5. The end rod goes on the block just above the top pillar
            // block.
            int height = 3 + r.nextInt(3);
            for (int h = 0; h < height; h++) {
                set(s, o, c.offset(px, h, pz), Blocks.PURPUR_PILLAR.defaultBlockState());
            }
            set(s, o, c.offset(px, height, pz), Blocks.END_ROD.defaultBlockState());
        }
    }

    // ---- lich's crypt: a walled deepslate chamber ----
    private static void lich(MinecraftServer s, UUID o, BlockPos c, Random r) {
        // reach is 16. The floor extends to d <= 16.5, with six-high walls where d > 15.5.
        int reach = RADIUS + 1;
        for (int dx = -reach; dx <= reach; dx++) for (int dz = -reach; dz <= reach; dz++) {
            double d = Math.sqrt(dx * dx + dz * dz);
            if (d > reach + 0.5) continue;
            set(s, o, c.offset(dx, -1, dz), r.nextInt(6) == 0
                    ? Blocks.CRACKED_DEEPSLATE_TILES.defaultBlockState()
                    : Blocks.DEEPSLATE_TILES.defaultBlockState());
            // tall walls ringing the chamber
            if (d > reach - 0.5) {
                for (int h = 0; h < 6; h++) {
                    set(s, o, c.offset(dx, h, dz), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
                }
            }
        }
        // soul-lantern pylons inside the walls as light and decoration
        for (int i = 0; i < 8; i++) {
            double ang = Math.PI * 2 * i / 8.0;
            // Pylons sit on a radius of 15 at 45° steps. For example, i = 1 rounds 10.61 to (11,
            // 11).
            int px = (int) Math.round(Math.cos(ang) * (reach - 1));
            int pz = (int) Math.round(Math.sin(ang) * (reach - 1));
            set(s, o, c.offset(px, 3, pz), Blocks.SOUL_LANTERN.defaultBlockState());
            set(s, o, c.offset(px, 2, pz), Blocks.POLISHED_BLACKSTONE_BRICK_WALL.defaultBlockState());
            set(s, o, c.offset(px, 1, pz), Blocks.POLISHED_BLACKSTONE_BRICK_WALL.defaultBlockState());
            set(s, o, c.offset(px, 0, pz), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
        }
        // four phylacteries in the corners: chiselled blocks carrying an amethyst block
        for (int[] p : phylacteries()) {
            set(s, o, c.offset(p[0], 0, p[1]), Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState());
            set(s, o, c.offset(p[0], 1, p[1]), Blocks.AMETHYST_BLOCK.defaultBlockState());
        }
    }

    /** Offsets of the lich's phylacteries (corner clusters). */
    public static int[][] phylacteries() {
        // lich() places the phylactery blocks from these same offsets, so changing them moves the
        // blocks too. (9, 9) is about 12.7 from the center.
        return new int[][]{{9, 9}, {-9, 9}, {9, -9}, {-9, -9}};
    }

    private static void set(MinecraftServer s, UUID o, BlockPos p, BlockState state) {
        ArenaManager.set(s, o, p, state);
    }
}
