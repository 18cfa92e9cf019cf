// Stand-in for Minecraft 1.21.1 (host): an entity type (factory, size, category) and the vanilla types the mod names.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.animal.horse.Llama;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.entity.projectile.ShulkerBullet;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.entity.vehicle.MinecartTNT;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootTable;

public class EntityType<T extends Entity> {
    // Hostile mobs (plain Monster unless the mod names their class).
    public static final EntityType<Monster> ZOMBIE = mob("zombie", Monster::new, MobCategory.MONSTER, 0.6F, 1.95F, 20);
    public static final EntityType<Monster> HUSK = mob("husk", Monster::new, MobCategory.MONSTER, 0.6F, 1.95F, 20);
    public static final EntityType<Monster> DROWNED = mob("drowned", Monster::new, MobCategory.MONSTER, 0.6F, 1.95F, 20);
    public static final EntityType<Monster> ZOMBIE_VILLAGER = mob("zombie_villager", Monster::new, MobCategory.MONSTER, 0.6F, 1.95F, 20);
    public static final EntityType<Monster> SKELETON = mob("skeleton", Monster::new, MobCategory.MONSTER, 0.6F, 1.99F, 20);
    public static final EntityType<Monster> STRAY = mob("stray", Monster::new, MobCategory.MONSTER, 0.6F, 1.99F, 20);
    public static final EntityType<Monster> BOGGED = mob("bogged", Monster::new, MobCategory.MONSTER, 0.6F, 1.99F, 16);
    public static final EntityType<Monster> WITHER_SKELETON = mob("wither_skeleton", Monster::new, MobCategory.MONSTER, 0.7F, 2.4F, 20);
    public static final EntityType<Monster> SPIDER = mob("spider", Monster::new, MobCategory.MONSTER, 1.4F, 0.9F, 16);
    public static final EntityType<Monster> CAVE_SPIDER = mob("cave_spider", Monster::new, MobCategory.MONSTER, 0.7F, 0.5F, 12);
    public static final EntityType<Monster> CREEPER = mob("creeper", Monster::new, MobCategory.MONSTER, 0.6F, 1.7F, 20);
    public static final EntityType<Monster> WITCH = mob("witch", Monster::new, MobCategory.MONSTER, 0.6F, 1.95F, 26);
    public static final EntityType<Monster> BLAZE = flyer("blaze", Monster::new, MobCategory.MONSTER, 0.6F, 1.8F, 20);
    public static final EntityType<Monster> ENDERMITE = mob("endermite", Monster::new, MobCategory.MONSTER, 0.4F, 0.3F, 8);
    public static final EntityType<Monster> SILVERFISH = mob("silverfish", Monster::new, MobCategory.MONSTER, 0.4F, 0.3F, 8);
    public static final EntityType<Monster> PHANTOM = flyer("phantom", Monster::new, MobCategory.MONSTER, 0.9F, 0.5F, 20);
    public static final EntityType<Monster> GHAST = flyer("ghast", Monster::new, MobCategory.MONSTER, 4.0F, 4.0F, 10);
    public static final EntityType<Monster> GUARDIAN = mob("guardian", Monster::new, MobCategory.MONSTER, 0.85F, 0.85F, 30);
    public static final EntityType<Monster> ELDER_GUARDIAN = mob("elder_guardian", Monster::new, MobCategory.MONSTER, 2.0F, 2.0F, 80);
    public static final EntityType<Monster> EVOKER = mob("evoker", Monster::new, MobCategory.MONSTER, 0.6F, 1.95F, 24);
    public static final EntityType<Monster> ILLUSIONER = mob("illusioner", Monster::new, MobCategory.MONSTER, 0.6F, 1.95F, 32);
    public static final EntityType<Monster> VINDICATOR = mob("vindicator", Monster::new, MobCategory.MONSTER, 0.6F, 1.95F, 24);
    public static final EntityType<Monster> RAVAGER = mob("ravager", Monster::new, MobCategory.MONSTER, 1.95F, 2.2F, 100);
    public static final EntityType<Monster> ZOGLIN = mob("zoglin", Monster::new, MobCategory.MONSTER, 1.4F, 1.4F, 40);
    public static final EntityType<Monster> ZOMBIFIED_PIGLIN = mob("zombified_piglin", Monster::new, MobCategory.MONSTER, 0.6F, 1.95F, 20);
    public static final EntityType<Monster> BREEZE = mob("breeze", Monster::new, MobCategory.MONSTER, 0.6F, 1.77F, 30);
    public static final EntityType<Monster> SHULKER = mob("shulker", Monster::new, MobCategory.MONSTER, 1.0F, 1.0F, 30);
    public static final EntityType<Slime> SLIME = unhurtByFalls("slime", Slime::new, MobCategory.MONSTER, 0.52F, 0.52F, 1);
    public static final EntityType<Slime> MAGMA_CUBE = unhurtByFalls("magma_cube", Slime::new, MobCategory.MONSTER, 0.52F, 0.52F, 1);
    public static final EntityType<AbstractPiglin> PIGLIN = mob("piglin", AbstractPiglin::new, MobCategory.MONSTER, 0.6F, 1.95F, 16);
    public static final EntityType<AbstractPiglin> PIGLIN_BRUTE = mob("piglin_brute", AbstractPiglin::new, MobCategory.MONSTER, 0.6F, 1.95F, 50);
    public static final EntityType<Hoglin> HOGLIN = mob("hoglin", Hoglin::new, MobCategory.MONSTER, 1.4F, 1.4F, 40);
    public static final EntityType<EnderMan> ENDERMAN = mob("enderman", EnderMan::new, MobCategory.MONSTER, 0.6F, 2.9F, 40);
    public static final EntityType<Pillager> PILLAGER = mob("pillager", Pillager::new, MobCategory.MONSTER, 0.6F, 1.95F, 24);
    public static final EntityType<Vex> VEX = flyer("vex", Vex::new, MobCategory.MONSTER, 0.4F, 0.8F, 14);
    public static final EntityType<Warden> WARDEN = mob("warden", Warden::new, MobCategory.MONSTER, 0.9F, 2.9F, 500);
    public static final EntityType<WitherBoss> WITHER = flyer("wither", WitherBoss::new, MobCategory.MONSTER, 0.9F, 3.5F, 300);
    // Animals and other mobs.
    public static final EntityType<Animal> CHICKEN = unhurtByFalls("chicken", Animal::new, MobCategory.CREATURE, 0.4F, 0.7F, 4);
    public static final EntityType<Animal> COW = mob("cow", Animal::new, MobCategory.CREATURE, 0.9F, 1.4F, 10);
    public static final EntityType<Animal> PIG = mob("pig", Animal::new, MobCategory.CREATURE, 0.9F, 0.9F, 10);
    public static final EntityType<Animal> MOOSHROOM = mob("mooshroom", Animal::new, MobCategory.CREATURE, 0.9F, 1.4F, 10);
    public static final EntityType<Animal> FOX = mob("fox", Animal::new, MobCategory.CREATURE, 0.6F, 0.7F, 10);
    public static final EntityType<Animal> FROG = mob("frog", Animal::new, MobCategory.CREATURE, 0.5F, 0.5F, 10);
    public static final EntityType<Animal> GOAT = mob("goat", Animal::new, MobCategory.CREATURE, 0.9F, 1.3F, 10);
    public static final EntityType<Animal> PANDA = mob("panda", Animal::new, MobCategory.CREATURE, 1.3F, 1.25F, 20);
    public static final EntityType<Animal> POLAR_BEAR = mob("polar_bear", Animal::new, MobCategory.CREATURE, 1.4F, 1.4F, 30);
    public static final EntityType<Animal> TURTLE = mob("turtle", Animal::new, MobCategory.CREATURE, 1.2F, 0.4F, 30);
    public static final EntityType<Animal> BEE = flyer("bee", Animal::new, MobCategory.CREATURE, 0.7F, 0.6F, 10);
    public static final EntityType<Sheep> SHEEP = mob("sheep", Sheep::new, MobCategory.CREATURE, 0.9F, 1.3F, 8);
    public static final EntityType<Rabbit> RABBIT = mob("rabbit", Rabbit::new, MobCategory.CREATURE, 0.4F, 0.5F, 3);
    public static final EntityType<Wolf> WOLF = mob("wolf", Wolf::new, MobCategory.CREATURE, 0.6F, 0.85F, 8);
    public static final EntityType<AbstractHorse> HORSE = mob("horse", AbstractHorse::new, MobCategory.CREATURE, 1.4F, 1.6F, 22);
    public static final EntityType<AbstractHorse> SKELETON_HORSE = mob("skeleton_horse", AbstractHorse::new, MobCategory.CREATURE, 1.4F, 1.6F, 15);
    public static final EntityType<AbstractHorse> ZOMBIE_HORSE = mob("zombie_horse", AbstractHorse::new, MobCategory.CREATURE, 1.4F, 1.6F, 15);
    public static final EntityType<Llama> LLAMA = mob("llama", Llama::new, MobCategory.CREATURE, 0.9F, 1.87F, 22);
    public static final EntityType<PathfinderMob> ALLAY = flyer("allay", PathfinderMob::new, MobCategory.CREATURE, 0.35F, 0.6F, 20);
    public static final EntityType<PathfinderMob> BAT = flyer("bat", PathfinderMob::new, MobCategory.AMBIENT, 0.5F, 0.9F, 6);
    public static final EntityType<IronGolem> IRON_GOLEM = mob("iron_golem", IronGolem::new, MobCategory.MISC, 1.4F, 2.7F, 100);
    public static final EntityType<SnowGolem> SNOW_GOLEM = mob("snow_golem", SnowGolem::new, MobCategory.MISC, 0.7F, 1.9F, 4);
    public static final EntityType<Villager> VILLAGER = mob("villager", Villager::new, MobCategory.MISC, 0.6F, 1.95F, 20);
    public static final EntityType<ArmorStand> ARMOR_STAND = mob("armor_stand", ArmorStand::new, MobCategory.MISC, 0.5F, 1.975F, 20);
    public static final EntityType<Player> PLAYER = register("player", Builder.<Player>createNothing(MobCategory.MISC).sized(0.6F, 1.8F));
    // Other entities.
    public static final EntityType<ItemEntity> ITEM = register("item", Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = register("experience_orb", Builder.<ExperienceOrb>of(ExperienceOrb::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final EntityType<FallingBlockEntity> FALLING_BLOCK = register("falling_block", Builder.<FallingBlockEntity>of(FallingBlockEntity::new, MobCategory.MISC).sized(0.98F, 0.98F));
    public static final EntityType<PrimedTnt> TNT = register("tnt", Builder.<PrimedTnt>of(PrimedTnt::new, MobCategory.MISC).fireImmune().sized(0.98F, 0.98F));
    public static final EntityType<MinecartTNT> TNT_MINECART = register("tnt_minecart", Builder.<MinecartTNT>of(MinecartTNT::new, MobCategory.MISC).sized(0.98F, 0.7F));
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = register("lightning_bolt", Builder.<LightningBolt>of(LightningBolt::new, MobCategory.MISC).sized(0.0F, 0.0F));
    public static final EntityType<Arrow> ARROW = register("arrow", Builder.<Arrow>of(Arrow::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final EntityType<Snowball> SNOWBALL = register("snowball", Builder.<Snowball>of(Snowball::new, MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<SmallFireball> SMALL_FIREBALL = register("small_fireball", Builder.<SmallFireball>of(SmallFireball::new, MobCategory.MISC).sized(0.3125F, 0.3125F));
    public static final EntityType<WitherSkull> WITHER_SKULL = register("wither_skull", Builder.<WitherSkull>of(WitherSkull::new, MobCategory.MISC).sized(0.3125F, 0.3125F));
    public static final EntityType<ShulkerBullet> SHULKER_BULLET = register("shulker_bullet", Builder.<ShulkerBullet>of(ShulkerBullet::new, MobCategory.MISC).sized(0.3125F, 0.3125F));
    public static final EntityType<FireworkRocketEntity> FIREWORK_ROCKET = register("firework_rocket", Builder.<FireworkRocketEntity>of(FireworkRocketEntity::new, MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<EvokerFangs> EVOKER_FANGS = register("evoker_fangs", Builder.<EvokerFangs>of(EvokerFangs::new, MobCategory.MISC).sized(0.5F, 0.8F));

    static {
        DefaultAttributes.put(PLAYER, Player.createAttributes().build());
    }

    private final EntityFactory<T> factory;
    private final float width, height;
    private final boolean fireImmune;
    private String descriptionId;

    public EntityType(EntityFactory<T> factory, float width, float height, boolean fireImmune) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.fireImmune = fireImmune;
    }

    private static <T extends Entity> EntityType<T> register(String name, Builder<T> builder) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(name), builder.build(name));
    }

    /** A vanilla mob with the usual attributes and the given health. */
    private static <T extends LivingEntity> EntityType<T> mob(String name, EntityFactory<T> factory, MobCategory category, float width, float height, double health) {
        return mob(name, factory, category, width, height, health, Attributes.MAX_HEALTH, health);
    }

    private static <T extends LivingEntity> EntityType<T> mob(String name, EntityFactory<T> factory, MobCategory category, float width, float height, double health,
            net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> extra, double extraValue) {
        // No mob type is made fire-immune here, so blazes, ghasts and magma cubes can burn, though
        // Minecraft marks them fire-immune.
        EntityType<T> type = register(name, Builder.of(factory, category).sized(width, height));
        // Every type gets the monster attributes and a walking speed of 0.25 here, animals
        // included, while Minecraft gives each type its own values, such as 0.23 for a zombie.
        DefaultAttributes.put(type, Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, health).add(Attributes.MOVEMENT_SPEED, 0.25).add(extra, extraValue).build());
        return type;
    }

    /** A vanilla mob that flies (no gravity). */
    private static <T extends LivingEntity> EntityType<T> flyer(String name, EntityFactory<T> factory, MobCategory category, float width, float height, double health) {
        return mob(name, factory, category, width, height, health, Attributes.GRAVITY, 0.0);
    }

    /** A vanilla mob that falls without harm. */
    private static <T extends LivingEntity> EntityType<T> unhurtByFalls(String name, EntityFactory<T> factory, MobCategory category, float width, float height, double health) {
        return mob(name, factory, category, width, height, health, Attributes.SAFE_FALL_DISTANCE, 1024.0);
    }

    public static ResourceLocation getKey(EntityType<?> type) { return BuiltInRegistries.ENTITY_TYPE.getKey(type); }

    /** A new entity of this type in the level (not yet added to it); null for types that cannot be made so. */
    public T create(Level level) { return factory.create(this, level); }

    @SuppressWarnings("unchecked")
    public T tryCast(Entity entity) { return entity != null && entity.getType() == this ? (T) entity : null; }

    public String getDescriptionId() {
        if (descriptionId == null) descriptionId = getKey(this).toLanguageKey("entity");
        return descriptionId;
    }

    public Component getDescription() { return Component.translatable(getDescriptionId()); }
    public float getWidth() { return width; }
    public float getHeight() { return height; }
    public boolean fireImmune() { return fireImmune; }

    public ResourceKey<LootTable> getDefaultLootTable() {
        ResourceLocation id = getKey(this);
        return ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "entities/" + id.getPath()));
    }

    @Override
    public String toString() { return String.valueOf(getKey(this)); }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float width = 0.6F, height = 1.8F;
        private boolean fireImmune;

        /**
         * The category is dropped here, while Minecraft's EntityType keeps it for getCategory.
         */
        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }
        public static <T extends Entity> Builder<T> createNothing(MobCategory category) { return new Builder<>((type, level) -> null, category); }

        public Builder<T> sized(float width, float height) { this.width = width; this.height = height; return this; }
        public Builder<T> fireImmune() { fireImmune = true; return this; }
        /**
         * Block immunities and tracking range are ignored in this stub, while Minecraft's builder
         * records both on the type.
         */
        public Builder<T> immuneTo(Block... blocks) { return this; }
        public Builder<T> clientTrackingRange(int range) { return this; }

        public EntityType<T> build(String id) { return new EntityType<>(factory, width, height, fireImmune); }
    }
}
