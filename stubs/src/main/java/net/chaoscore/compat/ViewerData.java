// Stand-in for the chaoscore library: content that recipe viewers show (trade categories and item notes).
package net.chaoscore.compat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.chaoscore.economy.ChipMath;
import net.chaoscore.economy.Chips;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class ViewerData {
    private static final List<Category> CATEGORIES = new ArrayList<>();
    private static final List<Supplier<List<Info>>> INFO = new ArrayList<>();

    private ViewerData() {}

    public record Trade(List<ItemStack> inputs, ItemStack output, Component note) {}

    public record Info(ItemStack stack, Component text) {}

    public record Category(ResourceLocation id, Component title, Supplier<ItemStack> icon, Supplier<List<Trade>> trades) {}

    public static void registerCategory(ResourceLocation id, Component title, Supplier<ItemStack> icon, Supplier<List<Trade>> trades) {
        CATEGORIES.add(new Category(id, title, icon, trades));
    }

    public static void registerInfo(Supplier<List<Info>> info) {
        INFO.add(info);
    }

    /** The price as chip stacks, largest chip first; 0 or less gives an empty list. */
    public static List<ItemStack> chips(int price) {
        List<ItemStack> out = new ArrayList<>();
        int[] counts = ChipMath.breakdown(price);
        for (int i = 0; i < counts.length; i++) {
            if (counts[i] > 0) out.add(new ItemStack(Chips.item(ChipMath.VALUES[i]), counts[i]));
        }
        return out;
    }

    public static Info info(ItemStack stack, String translationKey) {
        return new Info(stack, Component.translatable(translationKey));
    }
}
