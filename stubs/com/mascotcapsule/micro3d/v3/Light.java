/*
 * Stand-in for the phone's 3D engine (MascotCapsule micro3d v3), which no registry serves.
 * Keeps the direction and intensities set on it.
 */
package com.mascotcapsule.micro3d.v3;

public class Light {
    private final Vector3D direction = new Vector3D(0, 0, 4096);
    private int directionalIntensity = 4096;
    private int ambientIntensity;

    Light() {
    }

    public Light(Vector3D direction, int directionalIntensity, int ambientIntensity) {
        this.direction.set(direction);
        this.directionalIntensity = directionalIntensity;
        this.ambientIntensity = ambientIntensity;
    }

    public void setDirection(Vector3D v) {
        direction.set(v);
    }
}
