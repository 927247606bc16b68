/*
 * Stand-in for the phone's 3D engine (MascotCapsule micro3d v3), which no registry serves.
 * Keeps its light, shading, transparency and sphere texture; getLight() is never null.
 */
package com.mascotcapsule.micro3d.v3;

public class Effect3D {
    private final Light light;
    private final int shading;
    private final boolean transparency;
    private final Texture sphereTexture;

    public Effect3D() {
        this(null, 0, true, null);
    }

    public Effect3D(Light light, int shading, boolean transparency, Texture sphereTexture) {
        this.light = light != null ? light : new Light();
        this.shading = shading;
        this.transparency = transparency;
        this.sphereTexture = sphereTexture;
    }

    public Light getLight() {
        return light;
    }
}
