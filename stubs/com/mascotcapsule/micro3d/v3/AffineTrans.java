/*
 * Stand-in for the phone's 3D engine (MascotCapsule micro3d v3), which no registry serves.
 * 3x4 fixed-point matrix (4096 = 1.0); column 3 is the translation; angles 4096 = one turn.
 */
package com.mascotcapsule.micro3d.v3;

public class AffineTrans {
    public int m00, m01, m02, m03;
    public int m10, m11, m12, m13;
    public int m20, m21, m22, m23;

    public void setIdentity() {
        set(new int[] {4096, 0, 0, 0, 0, 4096, 0, 0, 0, 0, 4096, 0});
    }

    /** Reads the 12 values row by row. */
    public void set(int[] v) {
        m00 = v[0]; m01 = v[1]; m02 = v[2]; m03 = v[3];
        m10 = v[4]; m11 = v[5]; m12 = v[6]; m13 = v[7];
        m20 = v[8]; m21 = v[9]; m22 = v[10]; m23 = v[11];
    }

    public void set(AffineTrans a) {
        set(a.toArray());
    }

    private int[] toArray() {
        return new int[] {m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23};
    }

    /** Overwrites the whole matrix with a rotation about X. */
    public void rotationX(int angle) {
        int c = Util3D.cos(angle), s = Util3D.sin(angle);
        set(new int[] {4096, 0, 0, 0, 0, c, -s, 0, 0, s, c, 0});
    }

    /** Overwrites the whole matrix with a rotation about Y. */
    public void rotationY(int angle) {
        int c = Util3D.cos(angle), s = Util3D.sin(angle);
        set(new int[] {c, 0, s, 0, 0, 4096, 0, 0, -s, 0, c, 0});
    }

    /** Overwrites the whole matrix with a rotation about Z. */
    public void rotationZ(int angle) {
        int c = Util3D.cos(angle), s = Util3D.sin(angle);
        set(new int[] {c, -s, 0, 0, s, c, 0, 0, 0, 0, 4096, 0});
    }

    /** Sets the rotation part to a rotation about Z, keeping the translation. */
    public void setRotationZ(int angle) {
        int tx = m03, ty = m13, tz = m23;
        rotationZ(angle);
        m03 = tx;
        m13 = ty;
        m23 = tz;
    }

    /** this = this . a */
    public void mul(AffineTrans a) {
        mul(this, a);
    }

    /** this = a . b */
    public void mul(AffineTrans a, AffineTrans b) {
        int[] x = a.toArray(), y = b.toArray(), r = new int[12];
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 4; col++) {
                long sum = 0;
                for (int k = 0; k < 3; k++) {
                    sum += (long) x[row * 4 + k] * y[k * 4 + col];
                }
                r[row * 4 + col] = (int) (sum >> 12) + (col == 3 ? x[row * 4 + 3] : 0);
            }
        }
        set(r);
    }

    /** View transform of a camera at pos looking along the direction look: view z points forward, y down. */
    public void lookAt(Vector3D pos, Vector3D look, Vector3D up) {
        Vector3D z = new Vector3D(look.x, look.y, look.z);
        z.unit();
        Vector3D x = cross(z, up);
        x.unit();
        Vector3D y = cross(z, x);
        set(new int[] {x.x, x.y, x.z, 0, y.x, y.y, y.z, 0, z.x, z.y, z.z, 0});
        m03 = -dot(x, pos);
        m13 = -dot(y, pos);
        m23 = -dot(z, pos);
    }

    private static Vector3D cross(Vector3D a, Vector3D b) {
        return new Vector3D((int) (((long) a.y * b.z - (long) a.z * b.y) >> 12),
                (int) (((long) a.z * b.x - (long) a.x * b.z) >> 12),
                (int) (((long) a.x * b.y - (long) a.y * b.x) >> 12));
    }

    private static int dot(Vector3D a, Vector3D b) {
        return (int) (((long) a.x * b.x + (long) a.y * b.y + (long) a.z * b.z) >> 12);
    }
}
