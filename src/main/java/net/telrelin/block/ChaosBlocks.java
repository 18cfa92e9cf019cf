package net.telrelin.block;

import net.telrelin.TelreLin;
import net.telrelin.economy.Shop;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The mod's four blocks, each a copy of a vanilla block's properties. Mining the ores and
 * breaking the chaos box are handled in TelreLin's break listener. Every field stays null until
 * register() runs.
 */
public final class ChaosBlocks {
    public static Block CHIP_ORE, DEEPSLATE_CHIP_ORE, CHIP_EXCHANGE, CHAOS_BOX;

    private ChaosBlocks() {}

    public static void register() {
        CHIP_ORE = register("chip_ore", new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_ORE)));
        DEEPSLATE_CHIP_ORE = register("deepslate_chip_ore", new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.DEEPSLATE_GOLD_ORE)));
        // Right-clicking the exchange opens the shop; Shop.onAction later checks that the
        // position still holds this block.
        CHIP_EXCHANGE = register("chip_exchange", new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)) {
            @Override
            protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
                if (player instanceof ServerPlayer serverPlayer) Shop.open(serverPlayer, pos);
                return InteractionResult.SUCCESS;
            }
        });
        CHAOS_BOX = register("chaos_box", new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS)));
    }

    /** Runs in the ITEM pass: one plain block item per block, under the block's id. */
    public static void registerItems() {
        for (Block block : new Block[] {CHIP_ORE, DEEPSLATE_CHIP_ORE, CHIP_EXCHANGE, CHAOS_BOX}) {
            Registry.register(BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK.getKey(block), new BlockItem(block, new Item.Properties()));
        }
    }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceKey.create(Registries.BLOCK, TelreLin.id(name)), block);
    }
}
