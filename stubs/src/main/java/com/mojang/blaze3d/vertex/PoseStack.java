// Stand-in for Minecraft 1.21.1 (host, blaze3d): the transform renderers scale their models with.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public class PoseStack {
    private final Matrix4f pose = new Matrix4f();

    public void scale(float x, float y, float z) { pose.scale(x, y, z); }
}
