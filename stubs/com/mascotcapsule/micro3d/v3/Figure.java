/*
 * Stand-in for the phone's 3D engine (MascotCapsule micro3d v3), which no registry serves.
 * Keeps the model bytes, texture and posture set on it; the model format is not read.
 */
package com.mascotcapsule.micro3d.v3;

public class Figure {
    private byte[] data;
    private Texture[] textures;
    private ActionTable action;
    private int frame;

    public Figure(byte[] data) {
        this.data = data;
    }

    public Figure(String name) throws java.io.IOException {
        this(Resource.read(name));
    }

    public void setTexture(Texture texture) {
        textures = new Texture[] {texture};
    }

    public void setTexture(Texture[] textures) {
        this.textures = textures;
    }

    public void setPosture(ActionTable action, int actionIndex, int frame) {
        this.action = action;
        this.frame = frame;
    }

    public void dispose() {
        data = null;
        textures = null;
        action = null;
    }
}
