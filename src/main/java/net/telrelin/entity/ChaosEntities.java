/*
 * Creates the mod's custom entity types, registers each in the built-in entity type registry and
 * keeps it in a static field, then supplies attribute maps and spawn placement rules to two
 * NeoForge events and hands out fixed lists of the types. register() must run first: until then
 * every field is null, so attributes(), spawnPlacements() and the list methods would pass or hold
 * nulls. Each type's registry name comes from TelreLin.id(name), and ALL_NAMES repeats those names
 * as a separate literal. all() joins the four early types with eventMobs(), and bosses() picks out
 * three of them.
 */
package net.telrelin.entity;

import java.util.ArrayList;
import java.util.List;

import net.telrelin.TelreLin;
import net.telrelin.entity.boss.ChaosBoss;
import net.telrelin.entity.boss.InfernoTitan;
import net.telrelin.entity.boss.Kraken;
import net.telrelin.entity.boss.Lich;
import net.telrelin.entity.boss.PhantomKing;
import net.telrelin.entity.boss.Pharaoh;
import net.telrelin.entity.boss.ShadowStalker;
import net.telrelin.entity.boss.StoneColossus;
import net.telrelin.entity.boss.VoidWarden;
import net.telrelin.entity.boss.ZombieTitan;
import net.telrelin.entity.chaosling.ChaoslingEntity;
import net.telrelin.entity.dealliger.DealligerEntity;
import net.telrelin.entity.duck.DuckEntity;
import net.telrelin.entity.duck.MallardEntity;
import net.telrelin.entity.mob.ButterflyEntity;
import net.telrelin.entity.mob.ChipThiefEntity;
import net.telrelin.entity.mob.FireImpEntity;
import net.telrelin.entity.mob.GhostEntity;
import net.telrelin.entity.mob.GoblinEntity;
import net.telrelin.entity.mob.GoldenChickenEntity;
import net.telrelin.entity.mob.MummyEntity;
import net.telrelin.entity.mob.PinataEntity;
import net.telrelin.entity.mob.PizzaCourierEntity;
import net.telrelin.entity.mob.RaccoonEntity;
import net.telrelin.entity.mob.SandwormEntity;
import net.telrelin.entity.mob.SkyKnightEntity;
import net.telrelin.entity.mob.SkyLanternEntity;
import net.telrelin.entity.mob.SkyPirateEntity;
import net.telrelin.entity.mob.TaxCollectorEntity;
import net.telrelin.entity.mob.YetiEntity;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

/** All custom entity types. */
public final class ChaosEntities {
    /**
     * Each of these static fields stays null until register() assigns it, and none is final, so it
     * can be reassigned if register() runs again.
     */
    public static EntityType<InfernoTitan> INFERNO_TITAN;
    public static EntityType<VoidWarden> VOID_WARDEN;
    public static EntityType<Lich> LICH;
    /**
     * DUCK is registered under MobCategory.MONSTER, while MALLARD, declared further down, uses
     * CREATURE.
     */
    public static EntityType<DuckEntity> DUCK;

    // Event mobs
    public static EntityType<GoblinEntity> GOBLIN;
    /**
     * CHIP_THIEF, GOLDEN_CHICKEN, PINATA, TAX_COLLECTOR and PIZZA_COURIER are registered as
     * CREATURE, unlike GOBLIN and SKY_PIRATE, which are MONSTER.
     */
    public static EntityType<ChipThiefEntity> CHIP_THIEF;
    public static EntityType<GoldenChickenEntity> GOLDEN_CHICKEN;
    public static EntityType<PinataEntity> PINATA;
    public static EntityType<TaxCollectorEntity> TAX_COLLECTOR;
    public static EntityType<PizzaCourierEntity> PIZZA_COURIER;
    public static EntityType<SkyPirateEntity> SKY_PIRATE;
    public static EntityType<ButterflyEntity> BUTTERFLY;

    /**
     * ZOMBIE_TITAN and PHANTOM_KING are absent from bosses(), so they are returned only through
     * eventMobs() and all().
     */
    public static EntityType<ZombieTitan> ZOMBIE_TITAN;
    public static EntityType<PhantomKing> PHANTOM_KING;
    /**
     * DEALLIGER is registered under MobCategory.MISC, as is SKY_LANTERN.
     */
    public static EntityType<DealligerEntity> DEALLIGER;

    public static EntityType<MallardEntity> MALLARD;
    public static EntityType<RaccoonEntity> RACCOON;
    public static EntityType<FireImpEntity> FIRE_IMP;
    public static EntityType<MummyEntity> MUMMY;
    public static EntityType<YetiEntity> YETI;
    public static EntityType<SandwormEntity> SANDWORM;
    public static EntityType<GhostEntity> GHOST;
    public static EntityType<SkyKnightEntity> SKY_KNIGHT;
    public static EntityType<ShadowStalker> SHADOW_STALKER;
    public static EntityType<Kraken> KRAKEN;
    public static EntityType<StoneColossus> STONE_COLOSSUS;
    public static EntityType<Pharaoh> PHARAOH;
    public static EntityType<SkyLanternEntity> SKY_LANTERN;
    public static EntityType<ChaoslingEntity> CHAOSLING;

    private ChaosEntities() {
    }

    /**
     * The 29 calls here run in the same order as the names in ALL_NAMES. A new type needs a call
     * here, a field, an attributes() entry, a name in ALL_NAMES and a place in eventMobs() or
     * all(), since none of these is derived from the others.
     */
    public static void register() {
        // sized() takes width then height in blocks, and clientTrackingRange is counted in chunks.
        // INFERNO_TITAN is 1.6 wide, 3.3 tall and tracked within 10 chunks.
        INFERNO_TITAN = register("inferno_titan", EntityType.Builder.of(InfernoTitan::new, MobCategory.MONSTER)
                .sized(1.6F, 3.3F).fireImmune().clientTrackingRange(10));
        VOID_WARDEN = register("void_warden", EntityType.Builder.of(VoidWarden::new, MobCategory.MONSTER)
                .sized(0.8F, 3.2F).clientTrackingRange(10));
        LICH = register("lich", EntityType.Builder.of(Lich::new, MobCategory.MONSTER)
                .sized(0.9F, 2.4F).fireImmune().clientTrackingRange(10));
        DUCK = register("duck", EntityType.Builder.of(DuckEntity::new, MobCategory.MONSTER)
                .sized(0.45F, 0.8F).clientTrackingRange(8));
        GOBLIN = register("goblin", EntityType.Builder.of(GoblinEntity::new, MobCategory.MONSTER)
                .sized(0.5F, 1.1F).clientTrackingRange(8));
        CHIP_THIEF = register("chip_thief", EntityType.Builder.of(ChipThiefEntity::new, MobCategory.CREATURE)
                .sized(0.5F, 1.1F).clientTrackingRange(8));
        GOLDEN_CHICKEN = register("golden_chicken", EntityType.Builder.of(GoldenChickenEntity::new, MobCategory.CREATURE)
                .sized(0.45F, 0.8F).clientTrackingRange(8));
        PINATA = register("pinata", EntityType.Builder.of(PinataEntity::new, MobCategory.CREATURE)
                .sized(0.9F, 1.6F).clientTrackingRange(8));
        TAX_COLLECTOR = register("tax_collector", EntityType.Builder.of(TaxCollectorEntity::new, MobCategory.CREATURE)
                .sized(0.6F, 2.2F).clientTrackingRange(10));
        PIZZA_COURIER = register("pizza_courier", EntityType.Builder.of(PizzaCourierEntity::new, MobCategory.CREATURE)
                .sized(0.6F, 1.95F).clientTrackingRange(10));
        SKY_PIRATE = register("sky_pirate", EntityType.Builder.of(SkyPirateEntity::new, MobCategory.MONSTER)
                .sized(0.6F, 1.99F).clientTrackingRange(8));
        BUTTERFLY = register("butterfly", EntityType.Builder.of(ButterflyEntity::new, MobCategory.AMBIENT)
                .sized(0.4F, 0.3F).clientTrackingRange(8));
        ZOMBIE_TITAN = register("zombie_titan", EntityType.Builder.of(ZombieTitan::new, MobCategory.MONSTER)
                .sized(1.6F, 4.2F).clientTrackingRange(10));
        // PHANTOM_KING is wider than it is tall, 2.6 by 1.0, and it is one of only three types
        // tracked at 12 chunks, along with KRAKEN and STONE_COLOSSUS.
        PHANTOM_KING = register("phantom_king", EntityType.Builder.of(PhantomKing::new, MobCategory.MONSTER)
                .sized(2.6F, 1.0F).clientTrackingRange(12));
        DEALLIGER = register("dealliger", EntityType.Builder.of(DealligerEntity::new, MobCategory.MISC)
                .sized(0.6F, 2.1F).clientTrackingRange(10));
        MALLARD = register("mallard", EntityType.Builder.of(MallardEntity::new, MobCategory.CREATURE)
                .sized(0.45F, 0.8F).clientTrackingRange(8));
        CHAOSLING = register("chaosling", EntityType.Builder.of(ChaoslingEntity::new, MobCategory.MONSTER)
                .sized(0.5F, 0.9F).clientTrackingRange(8));
        RACCOON = register("raccoon", EntityType.Builder.of(RaccoonEntity::new, MobCategory.CREATURE)
                .sized(0.6F, 0.55F).clientTrackingRange(8));
        FIRE_IMP = register("fire_imp", EntityType.Builder.of(FireImpEntity::new, MobCategory.MONSTER)
                .sized(0.45F, 1.2F).fireImmune().clientTrackingRange(8));
        SKY_LANTERN = register("sky_lantern", EntityType.Builder.of(SkyLanternEntity::new, MobCategory.MISC)
                .sized(0.45F, 0.55F).clientTrackingRange(10));
        MUMMY = register("mummy", EntityType.Builder.of(MummyEntity::new, MobCategory.MONSTER)
                .sized(0.6F, 1.95F).clientTrackingRange(8));
        // immuneTo(Blocks.POWDER_SNOW) is the only such exemption among these types; three others
        // use fireImmune() instead.
        YETI = register("yeti", EntityType.Builder.of(YetiEntity::new, MobCategory.MONSTER)
                .sized(1.1F, 2.6F).immuneTo(Blocks.POWDER_SNOW).clientTrackingRange(10));
        SANDWORM = register("sandworm", EntityType.Builder.of(SandwormEntity::new, MobCategory.MONSTER)
                .sized(1.3F, 3.2F).clientTrackingRange(10));
        GHOST = register("ghost", EntityType.Builder.of(GhostEntity::new, MobCategory.MONSTER)
                .sized(0.6F, 1.8F).clientTrackingRange(8));
        SKY_KNIGHT = register("sky_knight", EntityType.Builder.of(SkyKnightEntity::new, MobCategory.MONSTER)
                .sized(0.6F, 1.95F).clientTrackingRange(8));
        SHADOW_STALKER = register("shadow_stalker", EntityType.Builder.of(ShadowStalker::new, MobCategory.MONSTER)
                .sized(0.8F, 2.9F).clientTrackingRange(10));
        KRAKEN = register("kraken", EntityType.Builder.of(Kraken::new, MobCategory.MONSTER)
                .sized(3.0F, 2.4F).clientTrackingRange(12));
        STONE_COLOSSUS = register("stone_colossus", EntityType.Builder.of(StoneColossus::new, MobCategory.MONSTER)
                .sized(2.4F, 5.2F).clientTrackingRange(12));
        PHARAOH = register("pharaoh", EntityType.Builder.of(Pharaoh::new, MobCategory.MONSTER)
                .sized(0.8F, 2.6F).clientTrackingRange(10));
    }

    /**
     * Each of the 29 registered types gets its attribute map here, built from that class's
     * createAttributes(). A field still null because register() has not run would be passed as a
     * null key.
     */
    public static void attributes(EntityAttributeCreationEvent event) {
        event.put(INFERNO_TITAN, InfernoTitan.createAttributes().build());
        event.put(VOID_WARDEN, VoidWarden.createAttributes().build());
        event.put(LICH, Lich.createAttributes().build());
        event.put(DUCK, DuckEntity.createAttributes().build());
        event.put(GOBLIN, GoblinEntity.createAttributes().build());
        event.put(CHIP_THIEF, ChipThiefEntity.createAttributes().build());
        event.put(GOLDEN_CHICKEN, GoldenChickenEntity.createAttributes().build());
        event.put(PINATA, PinataEntity.createAttributes().build());
        event.put(TAX_COLLECTOR, TaxCollectorEntity.createAttributes().build());
        event.put(PIZZA_COURIER, PizzaCourierEntity.createAttributes().build());
        event.put(SKY_PIRATE, SkyPirateEntity.createAttributes().build());
        event.put(BUTTERFLY, ButterflyEntity.createAttributes().build());
        event.put(ZOMBIE_TITAN, ZombieTitan.createAttributes().build());
        event.put(PHANTOM_KING, PhantomKing.createAttributes().build());
        event.put(DEALLIGER, DealligerEntity.createAttributes().build());
        event.put(MALLARD, MallardEntity.createAttributes().build());
        event.put(CHAOSLING, ChaoslingEntity.createAttributes().build());
        event.put(RACCOON, RaccoonEntity.createAttributes().build());
        event.put(FIRE_IMP, FireImpEntity.createAttributes().build());
        event.put(SKY_LANTERN, SkyLanternEntity.createAttributes().build());
        event.put(MUMMY, MummyEntity.createAttributes().build());
        event.put(YETI, YetiEntity.createAttributes().build());
        event.put(SANDWORM, SandwormEntity.createAttributes().build());
        event.put(GHOST, GhostEntity.createAttributes().build());
        event.put(SKY_KNIGHT, SkyKnightEntity.createAttributes().build());
        event.put(SHADOW_STALKER, ShadowStalker.createAttributes().build());
        event.put(KRAKEN, Kraken.createAttributes().build());
        event.put(STONE_COLOSSUS, StoneColossus.createAttributes().build());
        event.put(PHARAOH, Pharaoh.createAttributes().build());
    }

    /**
     * Only six types get placement rules here. REPLACE overrides any placement already registered
     * for that type, and every rule uses ground placement with the heightmap that ignores leaves.
     */
    public static void spawnPlacements(RegisterSpawnPlacementsEvent event) {
        // GOBLIN needs both a Y below 40 and Monster's darkness check. At Y 39 the darkness check
        // decides, and at Y 40 the spawn fails before light is tested.
        event.register(GOBLIN, SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (type, level, reason, pos, random) -> pos.getY() < 40
                        && Monster.isDarkEnoughToSpawn(level, pos, random),
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // The block below must be in the animals-spawnable tag and the raw light must be above 8,
        // so levels 9 to 15 pass. A sky darkening of 0 means the time of day does not lower the
        // value.
        event.register(GOLDEN_CHICKEN, SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (type, level, reason, pos, random) -> level.getBlockState(pos.below())
                        .is(BlockTags.ANIMALS_SPAWNABLE_ON) && level.getRawBrightness(pos, 0) > 8,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // SKY_PIRATE spawns only above Y 120, and then it must also pass the standard monster
        // spawn rules, which also cover light and difficulty.
        event.register(SKY_PIRATE, SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (type, level, reason, pos, random) -> pos.getY() > 120
                        && Monster.checkMonsterSpawnRules(type, level, reason, pos, random),
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // BUTTERFLY checks light alone, with the same above-8 threshold as GOLDEN_CHICKEN but no
        // test of the block below.
        event.register(BUTTERFLY, SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (type, level, reason, pos, random) -> level.getRawBrightness(pos, 0) > 8,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // MALLARD and CHAOSLING hand the whole decision to their own static checkSpawnRules
        // methods.
        event.register(MALLARD, SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                MallardEntity::checkSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(CHAOSLING, SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                ChaoslingEntity::checkSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    /** Every entity type except the first three bosses and the duck. */
    public static List<EntityType<?>> eventMobs() {
        // List.of builds an immutable list from the current field values on every call, and it
        // throws NullPointerException on any null element, so calling this before register()
        // fails. It holds 25 types in registration order.
        return List.of(GOBLIN, CHIP_THIEF, GOLDEN_CHICKEN, PINATA, TAX_COLLECTOR, PIZZA_COURIER,
                SKY_PIRATE, BUTTERFLY, ZOMBIE_TITAN, PHANTOM_KING, DEALLIGER, MALLARD, CHAOSLING, RACCOON, FIRE_IMP, SKY_LANTERN,
                MUMMY, YETI, SANDWORM, GHOST, SKY_KNIGHT, SHADOW_STALKER, KRAKEN, STONE_COLOSSUS, PHARAOH);
    }

    /**
     * The names match the register() calls one for one and in the same order, but the list is
     * typed out by hand and nothing checks it against the registry.
     */
    public static final List<String> ALL_NAMES = List.of("inferno_titan", "void_warden", "lich", "duck",
            "goblin", "chip_thief", "golden_chicken", "pinata", "tax_collector",
            "pizza_courier", "sky_pirate", "butterfly", "zombie_titan",
            "phantom_king", "dealliger", "mallard", "chaosling", "raccoon", "fire_imp",
            "sky_lantern", "mummy", "yeti", "sandworm", "ghost", "sky_knight", "shadow_stalker",
            "kraken", "stone_colossus", "pharaoh");

    /**
     * The result is a fresh ArrayList, so callers may change it without touching shared state. It
     * starts with the four types left out of eventMobs() and then adds those 25, giving 29 in the
     * same order as ALL_NAMES.
     */
    public static List<EntityType<?>> all() {
        List<EntityType<?>> all = new ArrayList<>(List.of(INFERNO_TITAN, VOID_WARDEN, LICH, DUCK));
        all.addAll(eventMobs());
        return all;
    }

    /**
     * The return type accepts only ChaosBoss subtypes, so these three classes must extend
     * ChaosBoss. Other large types such as ZOMBIE_TITAN or KRAKEN are not included.
     */
    public static List<EntityType<? extends ChaosBoss>> bosses() {
        return List.of(INFERNO_TITAN, VOID_WARDEN, LICH);
    }

    /**
     * Builds the type and registers it, then returns the registered instance so the caller's field
     * and the registry hold the same object.
     */
    private static <T extends Entity> EntityType<T> register(String name, EntityType.Builder<T> builder) {
        // The key pairs the entity type registry with the mod-namespaced id. Its location, as a
        // string, is also passed to builder.build as the type's identifier.
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, TelreLin.id(name));
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, key, builder.build(key.location().toString()));
    }
}
