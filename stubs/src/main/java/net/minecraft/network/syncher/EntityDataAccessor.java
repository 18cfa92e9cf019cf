// Stand-in for Minecraft 1.21.1 (host): the key of one entity data slot.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
