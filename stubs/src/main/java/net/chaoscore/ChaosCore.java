// Stand-in for the chaoscore library: its mod entry point, registering the chip items and the dice slime.
package net.chaoscore;

import net.chaoscore.casino.CasinoConfig;
import net.chaoscore.entity.DiceSlimeEntity;
import net.chaoscore.item.CoreItems;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

@Mod("chaoscore")
public class ChaosCore {
    public static EntityType<DiceSlimeEntity> DICE_SLIME;

    public ChaosCore(IEventBus modBus) {
        modBus.addListener(RegisterEvent.class, event -> {
            if (event.getRegistryKey().equals(Registries.ITEM)) CoreItems.register();
            if (event.getRegistryKey().equals(Registries.ENTITY_TYPE)) {
                DICE_SLIME = Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("chaoscore", "dice_slime"),
                        EntityType.Builder.of(DiceSlimeEntity::new, MobCategory.CREATURE).sized(1.0F, 1.0F).build("chaoscore:dice_slime"));
            }
        });
        modBus.addListener(EntityAttributeCreationEvent.class,
                event -> event.put(DICE_SLIME, DiceSlimeEntity.createAttributes().build()));
        modBus.addListener(FMLCommonSetupEvent.class, event -> event.enqueueWork(CasinoConfig::load));
    }
}
