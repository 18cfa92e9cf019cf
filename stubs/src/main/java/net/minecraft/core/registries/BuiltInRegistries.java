// Stand-in for Minecraft 1.21.1 (host): the built-in registries (and, in the stand-in, the data-driven ones too).
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.material.Fluid;

public final class BuiltInRegistries {
    /** The registry of registries, by registry id. */
    public static final Registry<Registry<?>> REGISTRY = new MappedRegistry<>(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("root")), null, null);
    public static final Registry<Block> BLOCK = create(Registries.BLOCK, "air", "net.minecraft.world.level.block.Blocks");
    public static final Registry<Item> ITEM = create(Registries.ITEM, "air", "net.minecraft.world.item.Items");
    public static final Registry<Fluid> FLUID = create(Registries.FLUID, "empty", "net.minecraft.world.level.material.Fluids");
    public static final Registry<EntityType<?>> ENTITY_TYPE = create(Registries.ENTITY_TYPE, "pig", "net.minecraft.world.entity.EntityType");
    public static final Registry<MobEffect> MOB_EFFECT = create(Registries.MOB_EFFECT, null, "net.minecraft.world.effect.MobEffects");
    public static final Registry<SoundEvent> SOUND_EVENT = create(Registries.SOUND_EVENT, null, "net.minecraft.sounds.SoundEvents");
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = create(Registries.PARTICLE_TYPE, null, "net.minecraft.core.particles.ParticleTypes");
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = create(Registries.CREATIVE_MODE_TAB, null, "net.minecraft.world.item.CreativeModeTabs");
    public static final Registry<Potion> POTION = create(Registries.POTION, null, "net.minecraft.world.item.alchemy.Potions");
    public static final Registry<Attribute> ATTRIBUTE = create(Registries.ATTRIBUTE, null, "net.minecraft.world.entity.ai.attributes.Attributes");
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = create(Registries.DATA_COMPONENT_TYPE, null, "net.minecraft.core.component.DataComponents");
    // Data-driven in the game (reached through RegistryAccess); the classes named here register their entries.
    static final Registry<DimensionType> DIMENSION_TYPE = create(Registries.DIMENSION_TYPE, null, "net.minecraft.world.level.dimension.DimensionType");
    static final Registry<Biome> BIOME = create(Registries.BIOME, null, "net.minecraft.world.level.biome.Biomes");
    static final Registry<Enchantment> ENCHANTMENT = create(Registries.ENCHANTMENT, null, "net.minecraft.world.item.enchantment.Enchantments");
    static final Registry<DamageType> DAMAGE_TYPE = create(Registries.DAMAGE_TYPE, null, "net.minecraft.world.damagesource.DamageTypes");

    private BuiltInRegistries() {}

    private static <T> Registry<T> create(ResourceKey<Registry<T>> key, String defaultId, String bootstrap) {
        // Registries made here are never frozen, and each fills itself on first read from the
        // class named in bootstrap, unlike Minecraft, where bootstrap fills and then freezes them.
        return Registry.register(REGISTRY, key.location(), new MappedRegistry<>(key, defaultId, bootstrap));
    }
}
