/*
 * Stand-in for the phone's 3D engine (MascotCapsule micro3d v3), which no registry serves.
 * Keeps the texture bytes it is given; the image is not decoded.
 */
package com.mascotcapsule.micro3d.v3;

public class Texture {
    private byte[] data;
    private final boolean forModel;

    public Texture(byte[] data, boolean forModel) {
        this.data = data;
        this.forModel = forModel;
    }

    public Texture(String name, boolean forModel) throws java.io.IOException {
        this(Resource.read(name), forModel);
    }

    public void dispose() {
        data = null;
    }
}
