// Stand-in for Minecraft 1.21.1 (host): the player profile of a player head.
package net.minecraft.world.item.component;

import com.mojang.authlib.GameProfile;
import java.util.Optional;
import java.util.UUID;

public record ResolvableProfile(Optional<String> name, Optional<UUID> id, GameProfile gameProfile) {
    public ResolvableProfile(GameProfile profile) { this(Optional.of(profile.getName()), Optional.of(profile.getId()), profile); }
}
