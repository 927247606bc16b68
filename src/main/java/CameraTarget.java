/*
 * Base node of a scene hierarchy that keeps a micro3d AffineTrans whose 3x3 part is the
 * orientation and whose m03/m13/m23 column is the position, in fixed point where 4096 is 1.0.
 * Subclasses supply update and render, and the final methods here move, rotate and query the
 * transform in place. All instances share the static scratch transforms and scratch vector, so the
 * transform methods must not run at the same time on different nodes. Orientation is built either
 * step by step by rotate or absolutely from the summed angle fields by addAngles, and both leave
 * the position column untouched.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

public abstract class CameraTarget {
    /**
     * Starts as defaultNode and is set by addChild. No child list is kept, so the link runs only
     * from child to parent.
     */
    public CameraTarget parent;
    public AffineTrans transform;
    private static AffineTrans scratchTransA;
    private static AffineTrans scratchTransB;
    /**
     * Running Euler angles summed by rotate and addAngles and zeroed by resetRotation. Only
     * addAngles turns them back into the matrix.
     */
    private int angleX;
    private int angleY;
    private int angleZ;
    public static final CameraTarget defaultNode = new NullEffect();
    private static Vector3D scratchVector = new Vector3D();

    public CameraTarget() {
        this.parent = CameraTarget.defaultNode;
        this.transform = new AffineTrans();
        this.transform.setIdentity();
        // The first node constructed creates the shared scratch transforms, and every later
        // constructor resets them to identity.
        if (scratchTransA == null) {
            scratchTransA = new AffineTrans();
        }
        scratchTransA.setIdentity();
        if (scratchTransB == null) {
            scratchTransB = new AffineTrans();
        }
        scratchTransB.setIdentity();
    }

    /**
     * Returns the child so calls can be chained down a branch. A null child changes nothing and
     * returns this node.
     */
    public final CameraTarget addChild(final CameraTarget child) {
        if (child != null) {
            child.parent = this;
            return child;
        }
        return this;
    }

    public abstract void update(final long time);

    public abstract void render(final CameraBase camera, final Graphics3D graphics, final Effect3D effect);

    public final void setPosition(final int x, final int y, final int z) {
        this.transform.m03 = x;
        this.transform.m13 = y;
        this.transform.m23 = z;
    }

    public final void resetRotation(final int x, final int y, final int z) {
        // Zeroes the stored angles and rebuilds the rotation from them, so the 3x3 part becomes
        // identity while the position column is kept.
        final int ax = 0;
        this.angleX = ax;
        final int ay = 0;
        this.angleY = ay;
        final int az = 0;
        this.angleZ = az;
        scratchTransA.rotationZ(az);
        scratchTransB.rotationX(this.angleX);
        scratchTransA.mul(scratchTransB);
        scratchTransB.rotationY(this.angleY);
        scratchTransA.mul(scratchTransB);
        this.transform.m00 = scratchTransA.m00;
        this.transform.m01 = scratchTransA.m01;
        this.transform.m02 = scratchTransA.m02;
        this.transform.m10 = scratchTransA.m10;
        this.transform.m11 = scratchTransA.m11;
        this.transform.m12 = scratchTransA.m12;
        this.transform.m20 = scratchTransA.m20;
        this.transform.m21 = scratchTransA.m21;
        this.transform.m22 = scratchTransA.m22;
    }

    public final void translate(final int dx, final int dy, final int dz) {
        // Offsets are added in the parent's axes and are not rotated by this node's orientation;
        // moveForward is the variant that follows the node's own Z axis.
        this.transform.m03 += dx;
        this.transform.m13 += dy;
        this.transform.m23 += dz;
    }

    public final void rotate(final int x, final int y, final int z) {
        this.angleX += x;
        this.angleY += y;
        this.angleZ += z;
        // The rotation Rz·Ry·Rx is built from this call's deltas only. Multiplying it on the right
        // applies it about the node's own axes, and its zero translation leaves the position
        // unchanged.
        scratchTransA.setIdentity();
        scratchTransB.setIdentity();
        scratchTransA.rotationZ(z);
        scratchTransB.rotationY(y);
        scratchTransA.mul(scratchTransB);
        scratchTransB.rotationX(x);
        scratchTransA.mul(scratchTransB);
        this.transform.mul(scratchTransA);
    }

    public final void addAngles(final int x, final int y, final int z) {
        this.angleX += x;
        this.angleY += y;
        this.angleZ += z;
        // rotationZ and the others overwrite the whole scratch matrix, so no setIdentity is
        // needed. The result is the absolute rotation of the summed angles, and it replaces any
        // orientation that rotate built.
        scratchTransA.rotationZ(this.angleZ);
        scratchTransB.rotationY(this.angleY);
        scratchTransA.mul(scratchTransB);
        scratchTransB.rotationX(this.angleX);
        scratchTransA.mul(scratchTransB);
        this.transform.m00 = scratchTransA.m00;
        this.transform.m01 = scratchTransA.m01;
        this.transform.m02 = scratchTransA.m02;
        this.transform.m10 = scratchTransA.m10;
        this.transform.m11 = scratchTransA.m11;
        this.transform.m12 = scratchTransA.m12;
        this.transform.m20 = scratchTransA.m20;
        this.transform.m21 = scratchTransA.m21;
        this.transform.m22 = scratchTransA.m22;
    }

    public final void setTransform(final AffineTrans src) {
        this.transform.set(src);
    }

    /**
     * Fills and returns the caller's vector, so no object is allocated per query.
     */
    public final Vector3D getPosition(final Vector3D m) {
        m.set(this.transform.m03, this.transform.m13, this.transform.m23);
        return m;
    }

    public final Vector3D getAxisZ(final Vector3D m) {
        m.set(this.transform.m02, this.transform.m12, this.transform.m22);
        return m;
    }

    public final Vector3D getAxisY(final Vector3D m) {
        m.set(this.transform.m01, this.transform.m11, this.transform.m21);
        return m;
    }

    /**
     * Returns the live transform, so edits through it move the node. Use copyTransform for a
     * snapshot.
     */
    public final AffineTrans getTransform() {
        return this.transform;
    }

    public final AffineTrans copyTransform(final AffineTrans m) {
        m.set(this.transform);
        return m;
    }

    public void moveForward(final int distance) {
        // Each axis component is fixed point, so the product is shifted down by 12. With Z axis
        // (0,0,4096) and distance 100 the step is (0,0,100). The product overflows int once
        // distance passes about 524287.
        this.translate(this.transform.m02 * distance >> 12, this.transform.m12 * distance >> 12, this.transform.m22 * distance >> 12);
    }

    // Rebuilds an orthonormal basis around the given Z axis (fixed point, 4096 = 1.0).
    public final void lookAt(final int x, final int y, final int z) {
        // The arguments are stored as the Z axis exactly as given and are not normalized, so
        // callers pass a unit vector scaled to 4096.
        this.transform.m02 = x;
        this.transform.m12 = y;
        this.transform.m22 = z;
        // World up (0,4096,0) is placed in the Y column, so the next cross product X = Y × Z
        // reduces to (z, 0, -x).
        this.transform.m01 = 0;
        this.transform.m11 = 4096;
        this.transform.m21 = 0;
        this.transform.m00 = (this.transform.m11 * this.transform.m22 >> 12) - (this.transform.m21 * this.transform.m12 >> 12);
        this.transform.m10 = (this.transform.m21 * this.transform.m02 >> 12) - (this.transform.m01 * this.transform.m22 >> 12);
        this.transform.m20 = (this.transform.m01 * this.transform.m12 >> 12) - (this.transform.m11 * this.transform.m02 >> 12);
        scratchVector.x = this.transform.m00;
        scratchVector.y = this.transform.m10;
        scratchVector.z = this.transform.m20;
        scratchVector.unit();
        this.transform.m00 = scratchVector.x;
        this.transform.m10 = scratchVector.y;
        this.transform.m20 = scratchVector.z;
        // Y is recomputed as Z × X so that the three axes are mutually perpendicular. For Z =
        // (0,0,4096) this gives X = (4096,0,0) and Y = (0,4096,0).
        this.transform.m01 = (this.transform.m12 * this.transform.m20 >> 12) - (this.transform.m22 * this.transform.m10 >> 12);
        this.transform.m11 = (this.transform.m22 * this.transform.m00 >> 12) - (this.transform.m02 * this.transform.m20 >> 12);
        this.transform.m21 = (this.transform.m02 * this.transform.m10 >> 12) - (this.transform.m12 * this.transform.m00 >> 12);
        scratchVector.x = this.transform.m01;
        scratchVector.y = this.transform.m11;
        scratchVector.z = this.transform.m21;
        scratchVector.unit();
        this.transform.m01 = scratchVector.x;
        this.transform.m11 = scratchVector.y;
        this.transform.m21 = scratchVector.z;
    }

    /**
     * Empty hook for subclasses that keep per-frame state.
     */
    public void clearState() {
    }

    // The callers name these members differently; each one is the member it calls.
    public AffineTrans getTransform(final AffineTrans m) { return copyTransform(m); }
    public final Vector3D getUpVector(final Vector3D m) { return getAxisY(m); }
    public final Vector3D transform(final Vector3D m) { return getPosition(m); }
    public final void setOffset(final int x, final int y, final int z) { resetRotation(x, y, z); }
    public final CameraTarget append(final CameraTarget child) { return addChild(child); }
    public final void dispose() { clearState(); }
}
