/*
 * Stand-in for the phone's 3D engine (MascotCapsule micro3d v3), which no registry serves.
 * Keeps the view transform, projection and centre set on it.
 */
package com.mascotcapsule.micro3d.v3;

public class FigureLayout {
    private final AffineTrans trans = new AffineTrans();
    private int near, far, angle, width, height, centerX, centerY;

    public FigureLayout() {
        trans.setIdentity();
    }

    public void setAffineTrans(AffineTrans a) {
        trans.set(a);
    }

    public void setPerspective(int near, int far, int angle) {
        this.near = near;
        this.far = far;
        this.angle = angle;
    }

    public void setPerspective(int near, int far, int width, int height) {
        this.near = near;
        this.far = far;
        this.width = width;
        this.height = height;
    }

    public void setCenter(int x, int y) {
        centerX = x;
        centerY = y;
    }

    public void setParallelSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
