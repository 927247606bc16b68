/**
 * Mutable float 3-vector. scale, normalize, set and copy change this vector in place and return it
 * for chaining, while add changes it and returns nothing.
 */
public final class Vec3 {

    public float x,y,z;

    public Vec3() {
        x = y = z = 0.0f;
    }

    public Vec3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public final void add(Vec3 v) {
        x += v.x;
        y += v.y;
        z += v.z;
    }

    public final Vec3 scale(float s) {
        x *= s;
        y *= s;
        z *= s;
        return this;
    }

    public final Vec3 normalize() {
        // Example: (3,4,0) has length 5 and becomes (0.6,0.8,0). A zero vector is left as it is
        // rather than divided by zero.
        float len = (float) Math.sqrt(x * x + y * y + z * z);
        if (len > 0) {
            x /= len;
            y /= len;
            z /= len;
        }
        return this;
    }

    public final Vec3 set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public final Vec3 copy(Vec3 v) {
        x = v.x;
        y = v.y;
        z = v.z;
        return this;
    }

    public final String toString() {
        return "x: " + this.x + "   y: " + this.y + "   z: " + this.z;
    }
}
