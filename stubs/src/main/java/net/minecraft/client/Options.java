// Stand-in for Minecraft 1.21.1 (host): the client options the mod reads (keys, hidden GUI).
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

public class Options {
    public final KeyMapping keyJump = new KeyMapping("key.jump", InputConstants.Type.KEYSYM, InputConstants.KEY_SPACE, "key.categories.movement");
    /** Every key binding, the game's and those registered by mods. */
    public final List<KeyMapping> keyMappings = new ArrayList<>(List.of(keyJump));
    public boolean hideGui;
}
