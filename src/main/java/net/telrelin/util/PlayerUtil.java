package net.telrelin.util;

import net.chaoscore.util.Nbt;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side conveniences for events: giving loot, dropping loot in the world, placing
 * a loot-filled chest, moving items through NBT, and marking/finding items by a custom
 * tag so they can be taken back later.
 */
public final class PlayerUtil {

    private PlayerUtil() {
    }

    public static ServerLevel level(ServerPlayer player) {
        // The cast only holds for a server-side player; a client-side level is not a ServerLevel
        // and would throw.
        return (ServerLevel) player.level();
    }

    /** Puts the stack in the player's inventory, dropping whatever does not fit. */
    public static void giveOrDrop(ServerPlayer player, ItemStack stack) {
        if (stack.isEmpty()) {
            return;
        }
        // Inventory.add can store part of the stack and leave the remainder in it, so only what is
        // left over is dropped, and an empty remainder is never dropped.
        if (!player.getInventory().add(stack) && !stack.isEmpty()) {
            player.drop(stack, false);
        }
    }

    /** Rolls a loot table with a gift context and gives every item to the player. */
    public static void giveLoot(ServerPlayer player, ResourceKey<LootTable> table) {
        ServerLevel level = level(player);
        LootTable lootTable = level.getServer().reloadableRegistries().getLootTable(table);
        // The gift context requires ORIGIN and THIS_ENTITY, and the player's luck can change rolls
        // that use quality or luck.
        LootParams params = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, player.position())
                .withParameter(LootContextParams.THIS_ENTITY, player)
                .withLuck(player.getLuck())
                .create(LootContextParamSets.GIFT);
        for (ItemStack stack : lootTable.getRandomItems(params)) {
            giveOrDrop(player, stack);
        }
    }

    /** Rolls a loot table and pops every item out at the position. */
    public static void dropLoot(ServerLevel level, Vec3 pos, ResourceKey<LootTable> table) {
        LootTable lootTable = level.getServer().reloadableRegistries().getLootTable(table);
        // The chest context is given only an origin, so no entity or luck feeds into the roll.
        LootParams params = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, pos)
                .create(LootContextParamSets.CHEST);
        // containing floors each coordinate, e.g. (-0.5, 64.2, 3.9) becomes (-1, 64, 3).
        BlockPos at = BlockPos.containing(pos);
        for (ItemStack stack : lootTable.getRandomItems(params)) {
            Block.popResource(level, at, stack);
        }
    }

    /** Places a chest with a seeded loot table at the position, like a structure chest. */
    public static void placeLootChest(ServerLevel level, BlockPos pos, ResourceKey<LootTable> table) {
        // This overwrites whatever block is at the position, along with its contents.
        level.setBlockAndUpdate(pos, Blocks.CHEST.defaultBlockState());
        if (level.getBlockEntity(pos) instanceof ChestBlockEntity chest) {
            // Only the table and a random seed are stored here; the items are rolled when the
            // chest is first opened.
            chest.setLootTable(table, level.getRandom().nextLong());
        }
    }

    /** Serializes a stack to an NBT tag, or an empty compound if encoding fails. */
    public static Tag saveStack(MinecraftServer server, ItemStack stack) {
        // The result is always a tag, never null, even when encoding fails.
        return ItemStack.OPTIONAL_CODEC.encodeStart(server.registryAccess().createSerializationContext(NbtOps.INSTANCE), stack)
                .result().orElse(new CompoundTag());
    }

    /**
     * Returns EMPTY, never null, for a null tag or one that cannot be parsed.
     */
    public static ItemStack loadStack(MinecraftServer server, Tag tag) {
        if (tag == null) {
            return ItemStack.EMPTY;
        }
        return ItemStack.OPTIONAL_CODEC.parse(server.registryAccess().createSerializationContext(NbtOps.INSTANCE), tag)
                .result().orElse(ItemStack.EMPTY);
    }

    /** Marks a stack with a boolean tag under its custom data so it can be found again. */
    public static ItemStack mark(ItemStack stack, String id) {
        // This replaces the whole custom data component, so any earlier mark or other custom data
        // on the stack is lost. The same stack is changed and returned.
        CompoundTag tag = new CompoundTag();
        tag.putBoolean(id, true);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    /** True if the stack carries the mark with this id. */
    public static boolean isMarked(ItemStack stack, String id) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data != null && Nbt.getBoolean(data.copyTag(), id, false);
    }

    /** Removes every stack carrying the mark with this id, returning how many were removed. */
    public static int removeMarked(ServerPlayer player, String id) {
        int removed = 0;
        Inventory inventory = player.getInventory();
        // Every container slot is scanned, and the count is of stacks, not items.
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            if (isMarked(inventory.getItem(i), id)) {
                inventory.setItem(i, ItemStack.EMPTY);
                removed++;
            }
        }
        return removed;
    }

    /** Shorthand for a visible timed mob effect. */
    public static void effect(ServerPlayer player, Holder<MobEffect> effect, int ticks, int amplifier) {
        // The flags are: not ambient, particles shown, icon shown.
        player.addEffect(new MobEffectInstance(effect, ticks, amplifier, false, true, true));
    }
}
