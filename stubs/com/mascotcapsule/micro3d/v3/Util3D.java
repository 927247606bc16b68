/*
 * Stand-in for the phone's 3D engine (MascotCapsule micro3d v3), which no registry serves.
 * Fixed-point trigonometry: angles 4096 = one turn, results 4096 = 1.0.
 */
package com.mascotcapsule.micro3d.v3;

public class Util3D {
    public static int sin(int angle) {
        return (int) Math.round(Math.sin(angle * Math.PI / 2048.0) * 4096.0);
    }

    public static int cos(int angle) {
        return (int) Math.round(Math.cos(angle * Math.PI / 2048.0) * 4096.0);
    }
}
