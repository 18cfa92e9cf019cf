// Stand-in for Minecraft 1.21.1 (host): a player (inventory, food, abilities, experience, menus).
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import host.Host;
import java.util.OptionalInt;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stat;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    protected FoodData foodData = new FoodData();
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    public int experienceLevel, totalExperience;
    public float experienceProgress;
    private int containerCounter;

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.PLAYER, level);
        gameProfile = profile;
        uuid = profile.getId();
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0);
        inventoryMenu = new InventoryMenu(inventory);
        containerMenu = inventoryMenu;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ATTACK_SPEED).add(Attributes.LUCK).add(Attributes.BLOCK_INTERACTION_RANGE, 4.5)
                .add(Attributes.ENTITY_INTERACTION_RANGE, 3.0).add(Attributes.BLOCK_BREAK_SPEED);
    }

    public GameProfile getGameProfile() { return gameProfile; }
    @Override public Component getName() { return Component.literal(gameProfile.getName()); }
    /**
     * Gives the bare name; Minecraft adds team formatting and a hover event to the display name.
     */
    @Override public Component getDisplayName() { return getName(); }
    @Override public String getScoreboardName() { return gameProfile.getName(); }
    @Override public float getEyeHeight() { return isShiftKeyDown() ? 1.27F : 1.62F; }
    @Override public SoundSource getSoundSource() { return SoundSource.PLAYERS; }

    public Inventory getInventory() { return inventory; }
    public FoodData getFoodData() { return foodData; }
    public boolean canEat(boolean alwaysEat) { return abilities.invulnerable || alwaysEat || foodData.getFoodLevel() < 20; }
    public Abilities getAbilities() { return abilities; }
    public ItemCooldowns getCooldowns() { return cooldowns; }
    public void onUpdateAbilities() {}
    public abstract boolean isCreative();
    @Override public abstract boolean isSpectator();
    public float getLuck() { return (float) getAttributeValue(Attributes.LUCK); }

    // ---- equipment is the inventory ----
    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelected() : slot == EquipmentSlot.BODY ? ItemStack.EMPTY : inventory.getItem(Inventory.slotOf(slot));
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.setItem(inventory.selected, stack);
        else if (slot != EquipmentSlot.BODY) inventory.setItem(Inventory.slotOf(slot), stack);
    }

    // ---- messages ----
    public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }
    /**
     * Writes to the host log; Minecraft's server player sends the message to the client.
     */
    public void sendSystemMessage(Component message, boolean actionBar) {
        Host.log(actionBar ? "actionbar" : "chat", gameProfile.getName() + ": " + message.getString());
    }

    // ---- experience ----
    public int getXpNeededForNextLevel() {
        return experienceLevel >= 30 ? 112 + (experienceLevel - 30) * 9 : experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }

    /** Adds points (levels up as they fill); prints "[xp] name +n points -> level l". */
    public void giveExperiencePoints(int points) {
        if (points == 0) return;
        // The score is left alone; Minecraft's player also adds the points to its score.
        experienceProgress += (float) points / getXpNeededForNextLevel();
        totalExperience = Math.max(0, totalExperience + points);
        while (experienceProgress < 0) {
            float need = experienceProgress * getXpNeededForNextLevel();
            if (experienceLevel > 0) { addLevels(-1); experienceProgress = 1 + need / getXpNeededForNextLevel(); }
            else { addLevels(-1); experienceProgress = 0; }
        }
        while (experienceProgress >= 1) {
            experienceProgress = (experienceProgress - 1) * getXpNeededForNextLevel();
            addLevels(1);
            experienceProgress /= getXpNeededForNextLevel();
        }
        Host.log("xp", gameProfile.getName() + " " + (points > 0 ? "+" : "") + points + " points -> level " + experienceLevel);
    }

    /** Adds levels; prints "[xp] name +n levels -> level l". */
    public void giveExperienceLevels(int levels) {
        addLevels(levels);
        Host.log("xp", gameProfile.getName() + " " + (levels > 0 ? "+" : "") + levels + " levels -> level " + experienceLevel);
    }

    private void addLevels(int levels) {
        experienceLevel += levels;
        if (experienceLevel < 0) { experienceLevel = 0; experienceProgress = 0; totalExperience = 0; }
    }

    // ---- stats ----
    public void awardStat(Stat<?> stat) { awardStat(stat, 1); }
    public void awardStat(Stat<?> stat, int amount) {}

    // ---- actions ----
    /** Drops a stack in front of the player; prints "[item] name dropped n id". */
    public ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        Vec3 look = getLookAngle();
        // Without throwRandomly the item moves along the look vector times 0.3; Minecraft adds an
        // upward lift and random spread.
        item.setDeltaMovement(throwRandomly ? new Vec3((random.nextDouble() - 0.5) * 0.5, 0.2, (random.nextDouble() - 0.5) * 0.5) : look.scale(0.3));
        Host.log("item", gameProfile.getName() + " dropped " + stack.getCount() + " " + stack.getItem());
        level().addFreshEntity(item);
        return item;
    }

    /** A melee attack with the attack damage attribute and the held weapon. */
    public void attack(Entity target) {
        // Only the attribute and the weapon's modifiers count: Minecraft also scales by the attack
        // cooldown and adds critical hits, enchantment damage, knockback, sweeping and exhaustion.
        float damage = (float) getMainHandItem().getOrDefault(net.minecraft.core.component.DataComponents.ATTRIBUTE_MODIFIERS,
                net.minecraft.world.item.component.ItemAttributeModifiers.EMPTY).compute(Attributes.ATTACK_DAMAGE, getAttributeValue(Attributes.ATTACK_DAMAGE), EquipmentSlot.MAINHAND);
        swing(InteractionHand.MAIN_HAND);
        target.hurt(damageSources().playerAttack(this), damage);
    }

    /** Right-click on an entity. */
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        // Only the target's interact runs; Minecraft, when that does not consume the action, also
        // tries the held item on a living target.
        return target.interact(this, hand);
    }

    /** Opens a menu; the previous one closes first. */
    public OptionalInt openMenu(MenuProvider provider) {
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, inventory, this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        Host.log("menu", gameProfile.getName() + " opened " + provider.getDisplayName().getString());
        return OptionalInt.of(menu.containerId);
    }

    public void closeContainer() {
        doCloseContainer();
    }

    public void doCloseContainer() {
        if (containerMenu == inventoryMenu) return;
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
        Host.log("menu", gameProfile.getName() + " closed the menu");
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (abilities.invulnerable && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        // No difficulty scaling here; Minecraft turns difficulty-scaled damage into none on
        // peaceful, half plus one (at most the amount) on easy and 1.5 times on hard.
        return super.hurt(source, amount);
    }

    @Override
    public void jumpFromGround() {
        super.jumpFromGround();
        foodData.addExhaustion(isSprinting() ? 0.2F : 0.05F);
    }

    @Override
    public double getGravity() { return abilities.flying ? 0 : super.getGravity(); }

    @Override
    public void tick() {
        super.tick();
        cooldowns.tick();
        if (!level().isClientSide()) foodData.tick(this);
        if (containerMenu != inventoryMenu && !containerMenu.stillValid(this)) closeContainer();
    }

    public enum BedSleepingProblem { NOT_POSSIBLE_HERE, NOT_POSSIBLE_NOW, TOO_FAR_AWAY, OBSTRUCTED, OTHER_PROBLEM, NOT_SAFE }
}
