/*
 * Drives the client that runs in the same process as the server through the shared console, then
 * reads its GUI title fields, HUD printout, player yaw and renderer tables to check what chaos
 * events show. Each test starts with the countdown paused and ends with every event stopped.
 */
package net.telrelin.client;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.telrelin.GameTest;
import net.telrelin.TelreLin;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** What the client in the same process shows: HUD, overlay, banner, screen shake and the entity renderers. */
class ClientTest extends GameTest {
    @BeforeEach
    void pause() {
        input("/chaos pause");
    }

    @AfterEach
    void stopAll() {
        input("/chaos stop all");
    }

    @Test
    void anEventStartShowsItsBannerAndTheHudTheCountdownAndTheRunningEvents() {
        // The timer is set while the countdown runs, so the HUD shows 90 seconds as 1:30; after
        // the pause the same line reads "Chaos paused" and still lists Speed.
        input("/chaos resume", "/chaos timer set 90", "/chaos trigger speed", "hud");
        assertEquals("Speed", game.client().gui.title.getString());
        assertEquals("Basic • You run faster.", game.client().gui.subtitle.getString());
        assertTrue(printed("[hud] telrelin:hud: Next event: 1:30 | • Speed "));
        input("/chaos pause", "hud");
        assertTrue(printed("[hud] telrelin:hud: Chaos paused | • Speed "));
    }

    @Test
    void anEpicStartFlashesTheOverlayAndTheBloodMoonTintsIt() {
        input("/chaos trigger blood_moon", "hud");
        assertTrue(printed("[hud] telrelin:overlay: tint #709B30FF | tint #388A0000"));
        // After 30 ticks the first tint is gone and the second remains, so the first is the short
        // start flash and the second lasts with the event.
        game.tick(30);
        LINES.clear();
        input("hud");
        assertTrue(printed("[hud] telrelin:overlay: tint #388A0000"));
        assertFalse(printed("#709B30FF"));
    }

    @Test
    void anEarthquakeShakesTheCamera() {
        input("/chaos trigger earthquake");
        float yaw = game.client().player.getYRot();
        // Two ticks are enough for the shake to move the yaw away from the value read before it.
        game.tick(2);
        assertNotEquals(yaw, game.client().player.getYRot());
    }

    @Test
    void everyEntityTypeHasARendererAndItsModelsBake() {
        Minecraft mc = game.client();
        // Only entity types in the mod's namespace are checked, each needing an entry in the
        // dispatcher's renderer map; the id is the failure message.
        BuiltInRegistries.ENTITY_TYPE.keySet().stream().filter(id -> id.getNamespace().equals(TelreLin.MOD_ID))
                .forEach(id -> assertNotNull(mc.getEntityRenderDispatcher().renderers.get(BuiltInRegistries.ENTITY_TYPE.get(id)), id.toString()));
        // Every model layer known to the client, not only the mod's, is baked, so one broken
        // definition fails with its layer name.
        mc.getEntityModels().layers.keySet().forEach(layer -> assertDoesNotThrow(() -> mc.getEntityModels().bakeLayer(layer), layer.toString()));
    }
}
