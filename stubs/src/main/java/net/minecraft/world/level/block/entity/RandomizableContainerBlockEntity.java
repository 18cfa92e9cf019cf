// Stand-in for Minecraft 1.21.1 (host): a block entity with item slots that can be filled from a loot table on first access.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

public abstract class RandomizableContainerBlockEntity extends BlockEntity implements Container {
    protected final NonNullList<ItemStack> items;
    protected ResourceKey<LootTable> lootTable;
    protected long lootTableSeed;

    protected RandomizableContainerBlockEntity(BlockPos pos, BlockState state, int size) {
        super(pos, state);
        items = NonNullList.withSize(size, ItemStack.EMPTY);
    }

    public void setLootTable(ResourceKey<LootTable> table, long seed) {
        lootTable = table;
        lootTableSeed = seed;
    }

    /** Rolls the pending loot table (once) into random empty slots. */
    public void unpackLootTable(Player player) {
        // The player argument is ignored; Minecraft adds their luck and the player as THIS_ENTITY.
        if (lootTable == null || !(level instanceof ServerLevel server)) return;
        LootTable table = server.getServer().reloadableRegistries().getLootTable(lootTable);
        lootTable = null;
        LootParams.Builder params = new LootParams.Builder(server).withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(worldPosition));
        RandomSource random = RandomSource.create(lootTableSeed);
        List<Integer> free = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) if (items.get(i).isEmpty()) free.add(i);
        // Unlike Minecraft, rolled stacks are not split across spare empty slots; each takes one
        // random free slot.
        for (ItemStack stack : table.getRandomItems(params.create(LootContextParamSets.CHEST), lootTableSeed)) {
            if (free.isEmpty()) break;
            items.set(free.remove(random.nextInt(free.size())), stack);
        }
        setChanged();
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public ItemStack getItem(int slot) {
        unpackLootTable(null);
        return items.get(slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        unpackLootTable(null);
        items.set(slot, stack);
        setChanged();
    }
}
