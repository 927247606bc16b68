/**
 * Perspective view node with a 6-plane frustum clip volume.
 *
 * <p>Keeps canonical clip planes in {@link #clipPlanes}, their transformed
 * copies in {@link #transformedPlanes}, and uses them for box visibility
 * tests and point projection to the screen.</p>
 */
public abstract class Animator2 extends AbstractLeafNode {
    /**
     * Index 0 is bounded at farClip depth and index 1 at offsetY depth, as refresh computes;
     * indices 2 to 5 are the side planes set by setupProjection. 4096 is 1.0 in the 12-bit fixed
     * point that the shifts below use.
     */
    private Vector3D3[] clipPlanes        = new Vector3D3[6];
    private Vector3D3[] transformedPlanes = new Vector3D3[6];
    /**
     * Offset of each transformed plane along its normal, rebuilt by refresh; isBoxVisible compares
     * box dot products against these values.
     */
    private int[] planeDistances;
    private int farClip;
    private int offsetY;

    /**
     * Static scratch vectors shared by all instances and overwritten during each refresh.
     */
    private static Vector3D3 tmpVecA = new Vector3D3();
    private static Vector3D3 tmpVecB = new Vector3D3();
    private static Vector3D3 tmpVecC = new Vector3D3();

    /** Viewport width in screen pixels. */
    protected int screenWidth;

    /** Viewport height in screen pixels. */
    protected int screenHeight;

    /**
     * scaleX is sin/cos of half the FOV in 12-bit fixed point; scaleY multiplies it by
     * width/height. If sin equals cos, scaleX is 4096; on a 176x220 screen (176<<12)/220 is 3276,
     * so scaleY is 4096*3276>>12 = 3276.
     */
    private int scaleX;
    private int scaleY;

    // -- Construction --
    protected Animator2(int screenWidth, int screenHeight, int fov, int farClip, int offsetY) {
        // refresh passes this array as the output of transformPoints, so every slot needs a vector
        // first.
        for (int idx = transformedPlanes.length - 1; idx >= 0; idx--) {
            transformedPlanes[idx] = new Vector3D3();
        }
        planeDistances = new int[6];

        clipPlanes[0] = new Vector3D3(0, 0, -4096);
        clipPlanes[1] = new Vector3D3(0, 0,  4096);
        clipPlanes[2] = new Vector3D3();
        clipPlanes[3] = new Vector3D3();
        clipPlanes[4] = new Vector3D3();
        clipPlanes[5] = new Vector3D3();

        this.screenWidth  = screenWidth;
        this.screenHeight = screenHeight;
        // The screen size must be stored before this call, because scaleY divides by screenHeight;
        // a height of 0 throws ArithmeticException.
        setupProjection(fov, farClip, offsetY);
    }

    // -- Frame update --
    public final void refresh(boolean by) {
        // Does no work unless the node is dirty or the caller forces the update with by set to
        // true.
        if (!dirty && !by) return;

        // Recompute parent -> local transform
        if (parent != null) {
            // The world transform is the parent's combined with this node's translation; a root
            // copies its translation.
            scaleMatrix = parent.scaleMatrix.combine(translationMatrix, scaleMatrix);
        } else {
            scaleMatrix.copyFrom(translationMatrix);
        }

        // Transform canonical clip planes into local space
        transformedPlanes = scaleMatrix.transformPoints(clipPlanes, transformedPlanes);

        // tmpVecA is the point that all four side planes pass through. tmpVecB lies farClip units
        // along negative column 2 from it, and tmpVecC lies offsetY units along the same axis;
        // these points anchor planes 0 and 1.
        tmpVecA = scaleMatrix.transformDirection(tmpVecA);
        tmpVecB = scaleMatrix.getColumn2Into(tmpVecB);
        // The copy has to come before either scale, so that both vectors start from the same
        // column.
        tmpVecC.copyFrom(tmpVecB);
        tmpVecB.scale(-farClip);
        tmpVecC.scale(-offsetY);
        tmpVecB.add(tmpVecA);
        tmpVecC.add(tmpVecA);

        // Distance of each plane along its normal
        planeDistances[0] = tmpVecB.dot(transformedPlanes[0]);
        planeDistances[1] = tmpVecC.dot(transformedPlanes[1]);
        planeDistances[2] = tmpVecA.dot(transformedPlanes[2]);
        planeDistances[3] = tmpVecA.dot(transformedPlanes[3]);
        planeDistances[4] = tmpVecA.dot(transformedPlanes[4]);
        planeDistances[5] = tmpVecA.dot(transformedPlanes[5]);

        // With both flags cleared, the next refresh(false) returns at once.
        dirty       = false;
        needsLayout = false;
    }

    public void setupProjection(int fov, int farClip, int offsetY) {
        this.farClip  = farClip;
        this.offsetY  = offsetY;
        // Each side normal has cos of half the FOV in its x or y component and -sin in z.
        int sinHalfFOV = FixedMath.sin(fov >> 1);
        int cosHalfFOV = FixedMath.cos(fov >> 1);

        clipPlanes[2].set( cosHalfFOV, 0, -sinHalfFOV);
        clipPlanes[3].set(-cosHalfFOV, 0, -sinHalfFOV);
        clipPlanes[4].set(0, -cosHalfFOV, -sinHalfFOV);
        clipPlanes[5].set(0, cosHalfFOV, -sinHalfFOV);

        scaleX = (sinHalfFOV << 12) / cosHalfFOV;
        scaleY = scaleX * ((screenWidth << 12) / screenHeight) >> 12;
    }

    public final boolean projectPoint(Vector3D3 point) {
        // The point is moved into camera space, and points deeper than farClip are rejected.
        Vector3D3 cam   = scaleMatrix.transformInverse(point);
        if (cam.z > farClip) return false;

        // If the scaled depth truncates to 0 after the >>12, the method returns false instead of
        // dividing.
        int      denomY = scaleY * cam.z >> 12;
        int      denomX = scaleX * cam.z >> 12;
        if (denomY == 0 || denomX == 0) return false;

        // x is negated before centring, so a positive camera x lands left of centre. A cam.x of 0
        // maps to screenWidth >> 1, which is 88 on a 176-wide screen.
        cam.x = -((cam.x << 11) / denomY * screenWidth >> 12) + (screenWidth >> 1);
        cam.y = ((cam.y << 11) / denomX * screenHeight >> 12) + (screenHeight >> 1);

        return cam.x >= 0 && cam.y >= 0 && cam.x < screenWidth && cam.y < screenHeight;
    }

    public final boolean isBoxVisible(ClipPlanes box) {
        for (int i = 5; i >= 0; i--) {
            // A box is culled as soon as its dot product minus the plane offset falls below
            // -box.angle for any single plane.
            int dist = box.rotation.dot(transformedPlanes[i]);
            if (dist - planeDistances[i] < -box.angle) return false;
        }
        return true;
    }

    /**
     * Has an empty body, so render draws nothing itself.
     */
    public final void connect(Animator2 other, Renderer renderer) {
        // no-op
    }

    public final void render(Animator2 other, Renderer renderer) {
        connect(other, renderer);
    }

    public final boolean clipTest(ClipPlanes box) {
        return isBoxVisible(box);
    }

    /**
     * oW, oH and oD are not passed on; the last three constructor values are always 500, 256 and
     * 16384.
     */
    public static Animator2 create(int sW, int sH, int oW, int oH, int oD) {
        return new PerspectiveView(sW, sH, 500, 256, 16384);
    }

    public final void dispose() {
        super.dispose();
        // After dispose, refresh or isBoxVisible would throw NullPointerException on these arrays.
        clipPlanes        = null;
        transformedPlanes = null;
        planeDistances    = null;
    }
}
