/*
 * Stand-in for the phone's 3D engine (MascotCapsule micro3d v3), which no registry serves.
 * Keeps the direction set on it.
 */
package com.mascotcapsule.micro3d.v3;

public class Light {
    private final Vector3D direction = new Vector3D(0, 0, 4096);

    Light() {
    }

    public void setDirection(Vector3D v) {
        direction.set(v);
    }
}
