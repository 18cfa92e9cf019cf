/*
 * Checks the registry state the loader leaves after GameTest boots the game. The first test
 * reduces the item, block, entity type and sound registries to the bare paths under the mod's
 * namespace and compares them with expected names, then checks spawn eggs, attributes, block items
 * and creative tab contents. The second test checks payload handlers in two groups, the journal
 * key mapping and the order of the GUI layers.
 */
package net.telrelin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.BlockItem;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.telrelin.entity.ChaosEntities;
import net.telrelin.network.*;

import org.junit.jupiter.api.Test;

/** The mod as the loader leaves it: registries, creative tab, payload handlers, the journal key and the HUD layers. */
class ModLoadTest extends GameTest {
    /**
     * Keys from other namespaces are dropped and only the path is kept, so the sets compare
     * against bare names such as "chip_ore".
     */
    private static Set<String> ours(Registry<?> registry) {
        return registry.keySet().stream().filter(id -> id.getNamespace().equals(TelreLin.MOD_ID))
                .map(ResourceLocation::getPath).collect(Collectors.toSet());
    }

    @Test
    void itemsBlocksEntitiesSoundsAndTheTabAreRegistered() {
        Set<String> items = ours(BuiltInRegistries.ITEM);
        // Set.copyOf ignores order and duplicates, so the registry must hold exactly the listed
        // entity names, with no extra ones.
        assertEquals(Set.copyOf(ChaosEntities.ALL_NAMES), ours(BuiltInRegistries.ENTITY_TYPE));
        for (String name : ChaosEntities.ALL_NAMES) {
            assertTrue(items.contains(name + "_spawn_egg"), name);
            // Fails for any entity type registered without a default attribute supplier.
            assertTrue(DefaultAttributes.hasSupplier(BuiltInRegistries.ENTITY_TYPE.get(TelreLin.id(name))), name);
        }
        // containsAll is a subset check, so further items, such as the spawn eggs and block items,
        // may be registered too.
        assertTrue(items.containsAll(List.of("thunder_blade", "excavator", "blast_bow", "cloud_boots", "chaos_blade",
                "chaos_staff", "eternity_wings", "void_pickaxe", "knife", "raw_duck", "cooked_duck")));
        assertEquals(Set.of("chip_ore", "deepslate_chip_ore", "chip_exchange", "chaos_box"), ours(BuiltInRegistries.BLOCK));
        for (String block : ours(BuiltInRegistries.BLOCK)) {
            // Each block must have an item with the same id, and that item must be a BlockItem.
            assertInstanceOf(BlockItem.class, BuiltInRegistries.ITEM.get(TelreLin.id(block)));
        }
        assertEquals(Set.of("roulette_tick", "roulette_stop", "countdown", "basic_good", "basic_bad", "rare", "epic", "mythic"),
                ours(BuiltInRegistries.SOUND_EVENT));
        Set<String> inTab = BuiltInRegistries.CREATIVE_MODE_TAB.get(TelreLin.id("items")).getDisplayItems().stream()
                .map(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath()).collect(Collectors.toSet());
        // Only the direction from registry to tab is checked, so the tab may also show items from
        // other namespaces.
        assertTrue(inTab.containsAll(items), "every item of the mod is in its tab");
    }

    @Test
    void payloadsTheJournalKeyAndTheHudLayersAreRegistered() {
        for (var type : List.of(TimerSyncPayload.TYPE, RouletteStartPayload.TYPE, EventStartedPayload.TYPE,
                ActiveEventsPayload.TYPE, QuestProgressPayload.TYPE, WaypointPayload.TYPE, ScreenShakePayload.TYPE,
                ClientEffectPayload.TYPE, GambleOfferPayload.TYPE, JournalDataPayload.TYPE, ShopOpenPayload.TYPE)) {
            assertTrue(NetworkRegistry.hasHandler(type, false), type.id().toString());
        }
        for (var type : List.of(GambleChoicePayload.TYPE, DoubleJumpPayload.TYPE, JournalRequestPayload.TYPE,
                ConfigUpdatePayload.TYPE, ShopActionPayload.TYPE, DealligerChoicePayload.TYPE)) {
            // The second argument separates the two lists; DoubleJumpPayload, which the client
            // sends, is checked with true.
            assertTrue(NetworkRegistry.hasHandler(type, true), type.id().toString());
        }
        Minecraft mc = game.client();
        assertTrue(mc.options.keyMappings.stream().anyMatch(key -> key.getName().equals("key.telrelin.journal")));
        // The overlay goes below every other layer and the HUD above them all.
        assertEquals(TelreLin.id("overlay"), mc.gui.layers.getFirst().getKey());
        assertEquals(TelreLin.id("hud"), mc.gui.layers.getLast().getKey());
    }
}
