// Stand-in for Minecraft 1.21.1 (host): a furnace: slot 0 input, 1 fuel, 2 result; 200 ticks per item.
package net.minecraft.world.level.block.entity;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class AbstractFurnaceBlockEntity extends BlockEntity {
    /** What smelts into what (vanilla ids), for the common cases. */
    private static final Map<String, String> SMELTING = Map.ofEntries(Map.entry("raw_iron", "iron_ingot"), Map.entry("raw_gold", "gold_ingot"),
            Map.entry("raw_copper", "copper_ingot"), Map.entry("iron_ore", "iron_ingot"), Map.entry("gold_ore", "gold_ingot"),
            Map.entry("beef", "cooked_beef"), Map.entry("porkchop", "cooked_porkchop"), Map.entry("chicken", "cooked_chicken"),
            Map.entry("mutton", "cooked_mutton"), Map.entry("cod", "cooked_cod"), Map.entry("salmon", "cooked_salmon"),
            Map.entry("potato", "baked_potato"), Map.entry("sand", "glass"), Map.entry("cobblestone", "stone"), Map.entry("oak_log", "charcoal"));
    protected final NonNullList<ItemStack> items = NonNullList.withSize(3, ItemStack.EMPTY);
    int litTime, cookingProgress;

    protected AbstractFurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    /** One tick: burns a fuel item (any item, 1600 ticks) when needed and smelts one input item per 200 ticks. */
    public static void serverTick(Level level, BlockPos pos, BlockState state, AbstractFurnaceBlockEntity furnace) {
        ItemStack input = furnace.items.get(0), fuel = furnace.items.get(1), out = furnace.items.get(2);
        // Minecraft looks up smelting recipes; here only the fixed map counts.
        String result = input.isEmpty() ? null : SMELTING.get(BuiltInRegistries.ITEM.getKey(input.getItem()).getPath());
        Item product = result == null ? null : BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace(result));
        boolean fits = product != null && (out.isEmpty() || out.is(product) && out.getCount() < out.getMaxStackSize());
        if (furnace.litTime > 0) furnace.litTime--;
        if (furnace.litTime == 0 && fits && !fuel.isEmpty()) {
            fuel.shrink(1);
            // Any non-empty item burns for 1600 ticks here; Minecraft burns only listed fuels,
            // each for its own time.
            furnace.litTime = 1600;
        }
        if (furnace.litTime > 0 && fits) {
            if (++furnace.cookingProgress >= 200) {
                furnace.cookingProgress = 0;
                input.shrink(1);
                if (out.isEmpty()) furnace.items.set(2, new ItemStack(product));
                else out.grow(1);
            }
        } else {
            // Minecraft lets unlit progress fall by 2 per tick instead of resetting it.
            furnace.cookingProgress = 0;
        }
        furnace.setChanged();
    }
}
