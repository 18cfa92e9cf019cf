// Stand-in for Minecraft 1.21.1 (host): access to registries, as handed to saved data.
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;

public interface HolderLookup {
    interface Provider {
        /** The stand-in needs no registry-aware wrapper: the ops are used as they are. */
        default <V> DynamicOps<V> createSerializationContext(DynamicOps<V> ops) {
            return ops;
        }
    }
}
