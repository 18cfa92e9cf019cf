// Stand-in for Minecraft 1.21.1 (host): how far a model box is inflated.
package net.minecraft.client.model.geom.builders;

public record CubeDeformation(float grow) {
    public static final CubeDeformation NONE = new CubeDeformation(0f);
}
