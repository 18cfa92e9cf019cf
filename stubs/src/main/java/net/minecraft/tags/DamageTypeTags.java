// Stand-in for Minecraft 1.21.1 (host): damage type tags (members are damage type ids).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public final class DamageTypeTags {
    public static final TagKey<DamageType> BYPASSES_INVULNERABILITY = tag("bypasses_invulnerability").add("fell_out_of_world", "generic_kill");
    /**
     * Fixed members here; Minecraft loads damage type tags from data packs, so there a pack can
     * change them.
     */
    public static final TagKey<DamageType> BYPASSES_SHIELD = tag("bypasses_shield").add("fell_out_of_world", "generic_kill", "magic",
            "indirect_magic", "wither", "starve", "drown", "freeze", "in_fire", "on_fire", "lava", "lightning_bolt", "fall", "thorns", "cramming");
    public static final TagKey<DamageType> IS_EXPLOSION = tag("is_explosion").add("explosion", "player_explosion", "fireworks");
    public static final TagKey<DamageType> IS_FALL = tag("is_fall").add("fall", "stalagmite");

    private DamageTypeTags() {}

    private static TagKey<DamageType> tag(String name) {
        return TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
    }
}
