// Stand-in for Minecraft 1.21.1 (host): a kind of damage (its message id and the exhaustion it causes).
package net.minecraft.world.damagesource;

public record DamageType(String msgId, float exhaustion) {
}
