// Stand-in for Minecraft 1.21.1 (host): a stack of items (count, damage, item data).
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.Unbreakable;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0, Map.of());
    /** As CODEC, and the empty stack as an empty tag. */
    public static final Codec<ItemStack> OPTIONAL_CODEC = CompoundTag.CODEC.comapFlatMap(
            tag -> tag.isEmpty() ? DataResult.success(EMPTY) : load(tag), stack -> stack.isEmpty() ? new CompoundTag() : save(stack));

    private final Item item;
    private int count, damage;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(ItemLike item) { this(item, 1); }
    public ItemStack(ItemLike item, int count) { this(item == null ? null : item.asItem(), count, item == null ? Map.of() : item.asItem().defaultComponents()); }

    private ItemStack(Item item, int count, Map<DataComponentType<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = new HashMap<>(components);
    }

    public boolean isEmpty() { return this == EMPTY || item == null || item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { if (this != EMPTY) this.count = count; }
    public void grow(int n) { setCount(count + n); }
    public void shrink(int n) { setCount(count - n); }

    /** Shrinks unless the entity is a player in creative mode. */
    public void consume(int n, LivingEntity entity) {
        if (!(entity instanceof Player player) || !player.getAbilities().instabuild) shrink(n);
    }

    public ItemStack split(int n) {
        int taken = Math.min(n, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public ItemStack copy() { return isEmpty() ? EMPTY : copyWithCount(count); }

    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, n, components);
        copy.damage = damage;
        return copy;
    }

    public boolean is(Item other) { return getItem() == other; }
    public boolean is(TagKey<Item> tag) { return tag.contains(BuiltInRegistries.ITEM.getKey(getItem())); }

    // ---- item data ----
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }
    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }
    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        if (this == EMPTY) return null;
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) { return (T) components.remove(type); }

    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        if (name == null) name = get(DataComponents.ITEM_NAME);
        return name != null ? name : getItem().getName(this);
    }

    /**
     * Only the brackets are added here; Minecraft also colours the name by rarity and attaches a
     * hover showing the item.
     */
    public Component getDisplayName() { return Component.literal("[").append(getHoverName()).append("]"); }

    // ---- stacking and durability ----
    public int getMaxStackSize() { return getItem().getDefaultMaxStackSize(); }
    public int getMaxDamage() { return getItem().getMaxDamage(); }
    public boolean isDamageableItem() { return getMaxDamage() > 0 && !has(DataComponents.UNBREAKABLE); }
    public boolean isDamaged() { return isDamageableItem() && damage > 0; }
    public int getDamageValue() { return damage; }
    public void setDamageValue(int damage) { this.damage = Math.max(0, Math.min(damage, getMaxDamage())); }

    /** Wears the item; it breaks (the stack empties) once the damage reaches the durability. */
    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        // No enchantment such as Unbreaking reduces the wear here, unlike Minecraft, where
        // enchantments adjust the durability change.
        if (!isDamageableItem() || entity instanceof Player p && p.getAbilities().instabuild) return;
        damage += amount;
        if (damage >= getMaxDamage()) shrink(1);
    }

    // ---- enchantments ----
    public boolean isEnchantable() { return getItem().isEnchantable(this) && !isEnchanted(); }
    public boolean isEnchanted() { return !getEnchantments().isEmpty(); }
    public ItemEnchantments getEnchantments() { return getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY); }

    public void enchant(Holder<Enchantment> enchantment, int level) {
        ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(getEnchantments());
        mutable.upgrade(enchantment, level);
        set(DataComponents.ENCHANTMENTS, mutable.toImmutable());
    }

    // ---- comparisons ----

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.is(b.getItem()) && (a.isEmpty() && b.isEmpty() || a.damage == b.damage && Objects.equals(a.components, b.components));
    }

    // ---- NBT form ----
    private static CompoundTag save(ItemStack stack) {
        CompoundTag tag = new CompoundTag();
        // Only the count, damage, custom name, item name, custom data, unbreakable flag and
        // enchantments are written, and names are saved as plain strings that lose their styling.
        // Minecraft's item codec writes every component, including damage, under the components
        // key; here, food, potion contents, fireworks and attribute modifiers are left out, and
        // damage is a top-level field.
        tag.putString("id", String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem())));
        tag.putInt("count", stack.getCount());
        if (stack.damage > 0) tag.putInt("damage", stack.damage);
        CompoundTag data = new CompoundTag();
        Component name = stack.get(DataComponents.CUSTOM_NAME);
        if (name != null) data.putString("custom_name", name.getString());
        Component itemName = stack.get(DataComponents.ITEM_NAME);
        if (itemName != null) data.putString("item_name", itemName.getString());
        CustomData custom = stack.get(DataComponents.CUSTOM_DATA);
        if (custom != null) data.put("custom_data", custom.copyTag());
        if (stack.has(DataComponents.UNBREAKABLE)) data.putBoolean("unbreakable", true);
        ItemEnchantments enchantments = stack.get(DataComponents.ENCHANTMENTS);
        if (enchantments != null && !enchantments.isEmpty()) {
            CompoundTag levels = new CompoundTag();
            enchantments.entrySet().forEach(e -> levels.putInt(e.getKey().getRegisteredName(), e.getValue()));
            data.put("enchantments", levels);
        }
        if (!data.isEmpty()) tag.put("components", data);
        return tag;
    }

    private static DataResult<ItemStack> load(CompoundTag tag) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) return DataResult.error(() -> "Unknown item: " + tag.getString("id"));
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id), tag.contains("count") ? tag.getInt("count") : 1);
        stack.damage = tag.getInt("damage");
        CompoundTag data = tag.getCompound("components");
        if (data.contains("custom_name")) stack.set(DataComponents.CUSTOM_NAME, Component.literal(data.getString("custom_name")));
        if (data.contains("item_name")) stack.set(DataComponents.ITEM_NAME, Component.literal(data.getString("item_name")));
        if (data.contains("custom_data")) stack.set(DataComponents.CUSTOM_DATA, CustomData.of(data.getCompound("custom_data")));
        if (data.getBoolean("unbreakable")) stack.set(DataComponents.UNBREAKABLE, new Unbreakable(true));
        CompoundTag levels = data.getCompound("enchantments");
        for (String key : levels.getAllKeys()) {
            net.minecraft.core.RegistryAccess.HOST.<Enchantment>registryOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT)
                    .getHolder(ResourceLocation.parse(key)).ifPresent(h -> stack.enchant(h, levels.getInt(key)));
        }
        return DataResult.success(stack);
    }

    @Override
    public String toString() { return getCount() + " " + getItem(); }
}
