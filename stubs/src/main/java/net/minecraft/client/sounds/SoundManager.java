// Stand-in for Minecraft 1.21.1 (host): plays client sounds (printed as one short line).
package net.minecraft.client.sounds;

import host.Host;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    public void play(SoundInstance sound) {
        Host.log("sound", sound.getLocation() + " (client, pitch " + sound.getPitch() + ")");
    }
}
