// Stand-in for Minecraft 1.21.1 (host): the vanilla blocks (those the mod names, and what the flat worlds and a few block kinds need), registered as minecraft:<lower_snake_name>.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluids;

/** Hardness values are the usual ones; flags say which blocks have no collision, are replaceable, burn, tick or are not full cubes. */
public final class Blocks {
    public static final Block AIR = register("air", new Block(p(0F).air().noCollission().replaceable()));
    public static final Block STONE = register("stone", new Block(p(1.5F)));
    public static final Block ANDESITE = register("andesite", new Block(p(1.5F)));
    public static final Block POLISHED_ANDESITE = register("polished_andesite", new Block(p(1.5F)));
    /**
     * A plain block here; Minecraft's grass block also has a snowy state and spreads onto dirt on
     * random ticks.
     */
    public static final Block GRASS_BLOCK = register("grass_block", new Block(p(0.6F).randomTicks()));
    public static final Block DIRT = register("dirt", new Block(p(0.5F)));
    public static final Block COARSE_DIRT = register("coarse_dirt", new Block(p(0.5F)));
    public static final Block FARMLAND = register("farmland", new FarmBlock(p(0.6F).partialShape().randomTicks()));
    public static final Block MUD = register("mud", new Block(p(0.5F).partialShape()));
    public static final Block COBBLESTONE = register("cobblestone", new Block(p(2F)));
    /**
     * Walls are plain blocks here, without the connection states of Minecraft's WallBlock.
     */
    public static final Block MOSSY_COBBLESTONE_WALL = register("mossy_cobblestone_wall", new Block(p(2F).partialShape()));
    public static final Block COBBLESTONE_WALL = register("cobblestone_wall", new Block(p(2F).partialShape()));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(p(2F).ignitedByLava()));
    public static final Block SPRUCE_PLANKS = register("spruce_planks", new Block(p(2F).ignitedByLava()));
    public static final Block DARK_OAK_PLANKS = register("dark_oak_planks", new Block(p(2F).ignitedByLava()));
    /**
     * A plain block here, without Minecraft's slab type and waterlogged states, so it cannot form
     * a double slab.
     */
    public static final Block OAK_SLAB = register("oak_slab", new Block(p(2F).partialShape().ignitedByLava()));
    public static final Block OAK_SAPLING = register("oak_sapling", new SaplingBlock(p(0F).noCollission().randomTicks()));
    public static final Block BEDROCK = register("bedrock", new Block(p(-1F)));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, p(100F).noCollission().replaceable()));
    public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA, p(100F).noCollission().replaceable()));
    public static final Block SAND = register("sand", new FallingBlock(p(0.5F)));
    public static final Block GRAVEL = register("gravel", new FallingBlock(p(0.6F)));
    public static final Block WHITE_CONCRETE_POWDER = register("white_concrete_powder", new FallingBlock(p(0.5F)));
    public static final Block BLACK_CONCRETE = register("black_concrete", new Block(p(1.8F)));
    public static final Block GOLD_ORE = register("gold_ore", new Block(p(3F)));
    public static final Block DEEPSLATE_GOLD_ORE = register("deepslate_gold_ore", new Block(p(4.5F)));
    public static final Block IRON_ORE = register("iron_ore", new Block(p(3F)));
    public static final Block COAL_ORE = register("coal_ore", new Block(p(3F)));
    public static final Block COPPER_ORE = register("copper_ore", new Block(p(3F)));
    public static final Block LAPIS_ORE = register("lapis_ore", new Block(p(3F)));
    public static final Block DIAMOND_ORE = register("diamond_ore", new Block(p(3F)));
    public static final Block EMERALD_ORE = register("emerald_ore", new Block(p(3F)));
    /**
     * A plain block here; Minecraft's redstone ore has a lit state and lights up when touched.
     */
    public static final Block REDSTONE_ORE = register("redstone_ore", new Block(p(3F)));
    public static final Block ANCIENT_DEBRIS = register("ancient_debris", new Block(p(30F)));
    public static final Block OAK_LOG = register("oak_log", new RotatedPillarBlock(p(2F).ignitedByLava()));
    public static final Block SPRUCE_LOG = register("spruce_log", new RotatedPillarBlock(p(2F).ignitedByLava()));
    public static final Block DARK_OAK_LOG = register("dark_oak_log", new RotatedPillarBlock(p(2F).ignitedByLava()));
    public static final Block CHERRY_LOG = register("cherry_log", new RotatedPillarBlock(p(2F).ignitedByLava()));
    public static final Block OAK_LEAVES = register("oak_leaves", new LeavesBlock(p(0.2F).ignitedByLava().randomTicks()));
    public static final Block DARK_OAK_LEAVES = register("dark_oak_leaves", new LeavesBlock(p(0.2F).ignitedByLava().randomTicks()));
    public static final Block CHERRY_LEAVES = register("cherry_leaves", new LeavesBlock(p(0.2F).ignitedByLava().randomTicks()));
    public static final Block GLASS = register("glass", new Block(p(0.3F)));
    /**
     * A plain block here, without the side connection states of Minecraft's glass pane.
     */
    public static final Block GLASS_PANE = register("glass_pane", new Block(p(0.3F).partialShape()));
    public static final Block BLUE_STAINED_GLASS = register("blue_stained_glass", new Block(p(0.3F)));
    public static final Block PURPLE_STAINED_GLASS = register("purple_stained_glass", new Block(p(0.3F)));
    public static final Block RED_STAINED_GLASS = register("red_stained_glass", new Block(p(0.3F)));
    public static final Block DISPENSER = register("dispenser", new DispenserBlock(p(3.5F)));
    public static final Block CHEST = register("chest", new ChestBlock(p(2.5F).partialShape().ignitedByLava()));
    public static final Block FURNACE = register("furnace", new FurnaceBlock(p(3.5F)));
    public static final Block SANDSTONE = register("sandstone", new Block(p(0.8F)));
    public static final Block CHISELED_SANDSTONE = register("chiseled_sandstone", new Block(p(0.8F)));
    public static final Block CUT_SANDSTONE = register("cut_sandstone", new Block(p(0.8F)));
    public static final Block SMOOTH_SANDSTONE = register("smooth_sandstone", new Block(p(2F)));
    public static final Block WHITE_WOOL = register("white_wool", new Block(p(0.8F).ignitedByLava()));
    public static final Block RED_BED = register("red_bed", new BedBlock(p(0.2F).ignitedByLava()));
    public static final Block YELLOW_WOOL = register("yellow_wool", new Block(p(0.8F).ignitedByLava()));
    public static final Block LIME_WOOL = register("lime_wool", new Block(p(0.8F).ignitedByLava()));
    public static final Block BLUE_WOOL = register("blue_wool", new Block(p(0.8F).ignitedByLava()));
    public static final Block RED_WOOL = register("red_wool", new Block(p(0.8F).ignitedByLava()));
    public static final Block BLACK_WOOL = register("black_wool", new Block(p(0.8F).ignitedByLava()));
    public static final Block DANDELION = register("dandelion", new BushBlock(p(0F).noCollission()));
    public static final Block POPPY = register("poppy", new BushBlock(p(0F).noCollission()));
    public static final Block BLUE_ORCHID = register("blue_orchid", new BushBlock(p(0F).noCollission()));
    public static final Block ALLIUM = register("allium", new BushBlock(p(0F).noCollission()));
    public static final Block AZURE_BLUET = register("azure_bluet", new BushBlock(p(0F).noCollission()));
    public static final Block RED_TULIP = register("red_tulip", new BushBlock(p(0F).noCollission()));
    public static final Block ORANGE_TULIP = register("orange_tulip", new BushBlock(p(0F).noCollission()));
    public static final Block WHITE_TULIP = register("white_tulip", new BushBlock(p(0F).noCollission()));
    public static final Block PINK_TULIP = register("pink_tulip", new BushBlock(p(0F).noCollission()));
    public static final Block OXEYE_DAISY = register("oxeye_daisy", new BushBlock(p(0F).noCollission()));
    public static final Block CORNFLOWER = register("cornflower", new BushBlock(p(0F).noCollission()));
    public static final Block LILY_OF_THE_VALLEY = register("lily_of_the_valley", new BushBlock(p(0F).noCollission()));
    public static final Block WITHER_ROSE = register("wither_rose", new BushBlock(p(0F).noCollission()) {
        @Override
        protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
            return super.mayPlaceOn(state, level, pos) || state.is(NETHERRACK) || state.is(SOUL_SAND) || state.is(SOUL_SOIL);
        }
    });
    public static final Block PINK_PETALS = register("pink_petals", new BushBlock(p(0F).noCollission()) {
        // Only the flower amount is defined; Minecraft's pink petals also have a facing state.
        @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) { b.add(BlockStateProperties.FLOWER_AMOUNT); }
    });
    public static final Block WHEAT = register("wheat", new CropBlock(p(0F).noCollission()));
    public static final Block SWEET_BERRY_BUSH = register("sweet_berry_bush", new SweetBerryBushBlock(p(0F).noCollission()));
    public static final Block GOLD_BLOCK = register("gold_block", new Block(p(3F)));
    public static final Block IRON_BLOCK = register("iron_block", new Block(p(5F)));
    public static final Block EMERALD_BLOCK = register("emerald_block", new Block(p(5F)));
    public static final Block REDSTONE_BLOCK = register("redstone_block", new Block(p(5F)));
    public static final Block AMETHYST_BLOCK = register("amethyst_block", new Block(p(1.5F)));
    /**
     * A plain block here, without Minecraft's unstable state or priming.
     */
    public static final Block TNT = register("tnt", new Block(p(0F).ignitedByLava()));
    public static final Block STONE_BRICKS = register("stone_bricks", new Block(p(1.5F)));
    public static final Block MOSSY_STONE_BRICKS = register("mossy_stone_bricks", new Block(p(1.5F)));
    public static final Block CRACKED_STONE_BRICKS = register("cracked_stone_bricks", new Block(p(1.5F)));
    public static final Block SMOOTH_STONE = register("smooth_stone", new Block(p(2F)));
    public static final Block OBSIDIAN = register("obsidian", new Block(p(50F)));
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian", new Block(p(50F)));
    /**
     * Torches are plain blocks here: the wall torches have no facing state and the redstone
     * torches no lit state, unlike Minecraft.
     */
    public static final Block TORCH = register("torch", new Block(p(0F).noCollission()));
    public static final Block WALL_TORCH = register("wall_torch", new Block(p(0F).noCollission()));
    public static final Block SOUL_TORCH = register("soul_torch", new Block(p(0F).noCollission()));
    public static final Block SOUL_WALL_TORCH = register("soul_wall_torch", new Block(p(0F).noCollission()));
    public static final Block REDSTONE_TORCH = register("redstone_torch", new Block(p(0F).noCollission()));
    public static final Block REDSTONE_WALL_TORCH = register("redstone_wall_torch", new Block(p(0F).noCollission()));
    public static final Block FIRE = register("fire", new BaseFireBlock(p(0F).noCollission().replaceable()));
    public static final Block SOUL_FIRE = register("soul_fire", new BaseFireBlock(p(0F).noCollission().replaceable()));
    public static final Block LADDER = register("ladder", new LadderBlock(p(0.4F).partialShape()));
    public static final Block LEVER = register("lever", new LeverBlock(p(0.5F).noCollission()));
    public static final Block POLISHED_BLACKSTONE_PRESSURE_PLATE = register("polished_blackstone_pressure_plate", new Block(p(0.5F).noCollission()));
    public static final Block SNOW = register("snow", new SnowLayerBlock(p(0.1F).partialShape().replaceable()));
    public static final Block POWDER_SNOW = register("powder_snow", new Block(p(0.25F).noCollission()));
    public static final Block ICE = register("ice", new Block(p(0.5F)));
    public static final Block PACKED_ICE = register("packed_ice", new Block(p(0.5F)));
    /**
     * A plain block here, without CactusBlock's age state, growth or contact damage.
     */
    public static final Block CACTUS = register("cactus", new Block(p(0.4F).partialShape().randomTicks()));
    public static final Block SOUL_SAND = register("soul_sand", new Block(p(0.5F).partialShape()));
    public static final Block SOUL_SOIL = register("soul_soil", new Block(p(0.5F)));
    public static final Block GLOWSTONE = register("glowstone", new Block(p(0.3F)));
    public static final Block NETHERRACK = register("netherrack", new Block(p(0.4F)));
    public static final Block NETHER_BRICKS = register("nether_bricks", new Block(p(2F)));
    public static final Block RED_NETHER_BRICKS = register("red_nether_bricks", new Block(p(2F)));
    /**
     * Fences are plain blocks here, without Minecraft's side connection states.
     */
    public static final Block OAK_FENCE = register("oak_fence", new Block(p(2F).partialShape().ignitedByLava()));
    public static final Block DARK_OAK_FENCE = register("dark_oak_fence", new Block(p(2F).partialShape().ignitedByLava()));
    public static final Block SPRUCE_FENCE = register("spruce_fence", new Block(p(2F).partialShape().ignitedByLava()));
    public static final Block OAK_FENCE_GATE = register("oak_fence_gate", new Block(p(2F).partialShape().ignitedByLava()) {
        // Only the open state is defined; Minecraft's fence gate also has facing, powered and
        // in-wall states.
        @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) { b.add(BlockStateProperties.OPEN); }
    });
    public static final Block IRON_BARS = register("iron_bars", new Block(p(5F).partialShape()));
    public static final Block VINE = register("vine", new VineBlock(p(0.2F).noCollission().replaceable().randomTicks().ignitedByLava()));
    public static final Block MUSHROOM_STEM = register("mushroom_stem", new Block(p(0.2F).ignitedByLava()));
    public static final Block BROWN_MUSHROOM_BLOCK = register("brown_mushroom_block", new Block(p(0.2F).ignitedByLava()));
    public static final Block RED_MUSHROOM_BLOCK = register("red_mushroom_block", new Block(p(0.2F).ignitedByLava()));
    public static final Block END_STONE = register("end_stone", new Block(p(3F)));
    public static final Block END_STONE_BRICKS = register("end_stone_bricks", new Block(p(3F)));
    public static final Block END_ROD = register("end_rod", new Block(p(0F).partialShape()));
    public static final Block CHORUS_FLOWER = register("chorus_flower", new Block(p(0.4F).partialShape().randomTicks()));
    public static final Block PURPUR_BLOCK = register("purpur_block", new Block(p(1.5F)));
    public static final Block PURPUR_PILLAR = register("purpur_pillar", new RotatedPillarBlock(p(1.5F)));
    public static final Block ANVIL = register("anvil", new FallingBlock(p(5F).partialShape()));
    public static final Block QUARTZ_BLOCK = register("quartz_block", new Block(p(0.8F)));
    public static final Block QUARTZ_BRICKS = register("quartz_bricks", new Block(p(0.8F)));
    public static final Block QUARTZ_PILLAR = register("quartz_pillar", new RotatedPillarBlock(p(0.8F)));
    public static final Block SMOOTH_QUARTZ = register("smooth_quartz", new Block(p(2F)));
    public static final Block PRISMARINE = register("prismarine", new Block(p(1.5F)));
    public static final Block PRISMARINE_BRICKS = register("prismarine_bricks", new Block(p(1.5F)));
    public static final Block DARK_PRISMARINE = register("dark_prismarine", new Block(p(1.5F)));
    public static final Block PRISMARINE_WALL = register("prismarine_wall", new Block(p(1.5F).partialShape()));
    public static final Block SEA_LANTERN = register("sea_lantern", new Block(p(0.3F)));
    public static final Block HAY_BLOCK = register("hay_block", new RotatedPillarBlock(p(0.5F).ignitedByLava()));
    public static final Block ORANGE_TERRACOTTA = register("orange_terracotta", new Block(p(1.25F)));
    public static final Block RED_TERRACOTTA = register("red_terracotta", new Block(p(1.25F)));
    public static final Block YELLOW_TERRACOTTA = register("yellow_terracotta", new Block(p(1.25F)));
    /**
     * A plain block here, so it does not hurt entities standing on it as Minecraft's magma block
     * does.
     */
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(p(0.5F)));
    public static final Block TURTLE_EGG = register("turtle_egg", new TurtleEggBlock(p(0.5F).partialShape().randomTicks()));
    /**
     * A plain block here, without Minecraft's bamboo age, leaves and stage states or growth.
     */
    public static final Block BAMBOO = register("bamboo", new Block(p(1F).partialShape().randomTicks().ignitedByLava()));
    /**
     * A plain block here, without Minecraft's lit, signal fire, waterlogged and facing states.
     */
    public static final Block CAMPFIRE = register("campfire", new Block(p(2F).partialShape().ignitedByLava()));
    public static final Block LANTERN = register("lantern", new Block(p(3.5F).partialShape()));
    public static final Block SOUL_LANTERN = register("soul_lantern", new Block(p(3.5F).partialShape()));
    public static final Block BEACON = register("beacon", new Block(p(3F)));
    public static final Block TARGET = register("target", new Block(p(0.5F).ignitedByLava()) {
        @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) { b.add(BlockStateProperties.POWER); }
    });
    public static final Block TWISTING_VINES = register("twisting_vines", new Block(p(0F).noCollission().randomTicks()) {
        @Override
        protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
            BlockState below = level.getBlockState(pos.below());
            return below.is(TWISTING_VINES) || below.is(TWISTING_VINES_PLANT) || below.isFaceSturdy(level, pos.below(), Direction.UP);
        }
    });
    /**
     * A plain block here, so it lacks the survival check that the tip above has and that Minecraft
     * gives both parts.
     */
    public static final Block TWISTING_VINES_PLANT = register("twisting_vines_plant", new Block(p(0F).noCollission()));
    public static final Block BLACKSTONE = register("blackstone", new Block(p(1.5F)));
    public static final Block POLISHED_BLACKSTONE = register("polished_blackstone", new Block(p(2F)));
    public static final Block POLISHED_BLACKSTONE_BRICKS = register("polished_blackstone_bricks", new Block(p(1.5F)));
    public static final Block POLISHED_BLACKSTONE_BRICK_WALL = register("polished_blackstone_brick_wall", new Block(p(1.5F).partialShape()));
    public static final Block CHISELED_POLISHED_BLACKSTONE = register("chiseled_polished_blackstone", new Block(p(1.5F)));
    public static final Block GILDED_BLACKSTONE = register("gilded_blackstone", new Block(p(1.5F)));
    public static final Block POINTED_DRIPSTONE = register("pointed_dripstone", new PointedDripstoneBlock(p(1.5F).partialShape().randomTicks()));
    public static final Block DEEPSLATE_BRICKS = register("deepslate_bricks", new Block(p(3.5F)));
    public static final Block DEEPSLATE_TILES = register("deepslate_tiles", new Block(p(3.5F)));
    public static final Block CRACKED_DEEPSLATE_TILES = register("cracked_deepslate_tiles", new Block(p(3.5F)));
    public static final Block CHISELED_DEEPSLATE = register("chiseled_deepslate", new Block(p(3.5F)));
    public static final Block POLISHED_DEEPSLATE = register("polished_deepslate", new Block(p(3.5F)));
    public static final Block SCULK = register("sculk", new Block(p(0.2F)));
    public static final Block SCULK_SHRIEKER = register("sculk_shrieker", new Block(p(3F).partialShape()));
    public static final Block WATER_CAULDRON = register("water_cauldron", new LayeredCauldronBlock(p(2F).partialShape()));
    /**
     * Banners are plain blocks here, without the rotation state Minecraft's banners have.
     */
    public static final Block RED_BANNER = register("red_banner", new Block(p(1F).noCollission().ignitedByLava()));
    public static final Block WHITE_BANNER = register("white_banner", new Block(p(1F).noCollission().ignitedByLava()));
    public static final Block ZOMBIE_HEAD = register("zombie_head", new Block(p(1F).partialShape()));
    /**
     * A plain block here, so it does not slow entities inside it as Minecraft's cobweb does.
     */
    public static final Block COBWEB = register("cobweb", new Block(p(4F).noCollission()));

    private Blocks() {}

    private static BlockBehaviour.Properties p(float hardness) {
        return BlockBehaviour.Properties.of().strength(hardness);
    }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, "minecraft:" + name, block);
    }
}
