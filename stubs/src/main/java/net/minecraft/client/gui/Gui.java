// Stand-in for Minecraft 1.21.1 (host): the in-game HUD (its layers and the title banner).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import host.Host;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class Gui {
    /** The HUD layers, bottom first. */
    public final List<Map.Entry<ResourceLocation, LayeredDraw.Layer>> layers = new ArrayList<>();
    public Component title, subtitle;
    public int titleFadeIn = 10, titleStay = 70, titleFadeOut = 20;

    /**
     * Starts no display countdown, unlike Minecraft, which starts the fade-in, stay and fade-out
     * timer.
     */
    public void setTitle(Component title) {
        this.title = title;
        Host.log("title", title.getString());
    }

    public void setSubtitle(Component subtitle) {
        this.subtitle = subtitle;
        Host.log("subtitle", subtitle.getString());
    }

    /**
     * Negative times are stored here, while Minecraft leaves a time unchanged when it is given a
     * negative value.
     */
    public void setTimes(int fadeIn, int stay, int fadeOut) {
        titleFadeIn = fadeIn;
        titleStay = stay;
        titleFadeOut = fadeOut;
    }
}
