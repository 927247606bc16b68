/*
 * Stand-in for the phone's 3D engine (MascotCapsule micro3d v3), which no registry serves.
 * The engine's action format is not rebuilt. A placeholder action file of this stand-in holds
 * the frame count as a big-endian 32-bit int in its first four bytes; data shorter than that
 * has one frame. getNumFrames returns the count in 1/65536 frame units, as the engine does.
 */
package com.mascotcapsule.micro3d.v3;

public class ActionTable {
    private final int frames;

    public ActionTable(byte[] data) {
        frames = data != null && data.length >= 4
                ? (data[0] & 0xff) << 24 | (data[1] & 0xff) << 16 | (data[2] & 0xff) << 8 | (data[3] & 0xff)
                : 1;
    }

    public ActionTable(String name) throws java.io.IOException {
        this(Resource.read(name));
    }

    public int getNumFrames(int action) {
        return frames << 16;
    }

    public void dispose() {
    }
}
