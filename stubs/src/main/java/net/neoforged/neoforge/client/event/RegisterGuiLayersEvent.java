// Stand-in for NeoForge 21.1 (host): mods add layers to the HUD, under or over the others.
package net.neoforged.neoforge.client.event;

import java.util.Map;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private final Gui gui;

    public RegisterGuiLayersEvent(Gui gui) {
        this.gui = gui;
    }

    public void registerBelowAll(ResourceLocation id, LayeredDraw.Layer layer) { gui.layers.add(0, Map.entry(id, layer)); }

    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) { gui.layers.add(Map.entry(id, layer)); }
}
