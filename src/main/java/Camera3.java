import com.mascotcapsule.micro3d.v3.AffineTrans;

/**
 * Float copy of a node's transform for the game logic: the 3x3 rotation as plain factors (an
 * AffineTrans element of 4096 becomes 1.0) and the translation m03/m13/m23 as is.
 */
public final class Camera3 {
    public float m00, m01, m02, m03;
    public float m10, m11, m12, m13;
    public float m20, m21, m22, m23;

    public Camera3() {
        setIdentity();
    }

    public final void setIdentity() {
        m00 = m11 = m22 = 1.0F;
        m01 = m02 = m03 = m10 = m12 = m13 = m20 = m21 = m23 = 0.0F;
    }

    public final void set(AffineTrans a) {
        m00 = a.m00 / 4096.0F; m01 = a.m01 / 4096.0F; m02 = a.m02 / 4096.0F; m03 = a.m03;
        m10 = a.m10 / 4096.0F; m11 = a.m11 / 4096.0F; m12 = a.m12 / 4096.0F; m13 = a.m13;
        m20 = a.m20 / 4096.0F; m21 = a.m21 / 4096.0F; m22 = a.m22 / 4096.0F; m23 = a.m23;
    }

    /** Rotates v in place by the 3x3 part and returns it. */
    public final Vec3 transform(Vec3 v) {
        float x = v.x, y = v.y, z = v.z;
        v.x = m00 * x + m01 * y + m02 * z;
        v.y = m10 * x + m11 * y + m12 * z;
        v.z = m20 * x + m21 * y + m22 * z;
        return v;
    }

    public final void reset() {
        setIdentity();
    }

    public final void copyFrom(AffineTrans a) {
        set(a);
    }
}
