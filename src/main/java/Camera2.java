/**
 * Perspective projection camera for the scene graph. Holds six projection
 * vertices and pre-computed screen-space coordinates for frustum clipping.
 */
public abstract class Camera2 extends Node {

    /**
     * Stores the full angle; setProjection builds the side planes from half of it (angle >> 1).
     */
    private int focalAngle;    /* determines frustum half-angle */
    private int maxDepth;      /* maximum face distance for clipping */
    private int tilt;
    /**
     * Six plane normals in camera space: index 0 and 1 lie on the z axis at -4096 and +4096, and
     * indices 2 to 5 are side-plane normals that setProjection fills from the sine and cosine of
     * the half angle.
     */
    private Vector3D3[] vertices;           /* six projection vertices */
    private Vector3D3[] transformedVertices;/* transformed vertices */
    /**
     * Per-plane offsets that update computes as the dot product of a point on each plane with that
     * plane's transformed normal; clipTest subtracts them to get signed distances.
     */
    private int[] projectedCoords;

    // Scratch vectors shared by update()
    private static Vector3D3 scratchVecA = new Vector3D3();
    /**
     * These are static, so every camera shares them, and each update call overwrites the values
     * left by the previous one.
     */
    private static Vector3D3 scratchVecB = new Vector3D3();
    private static Vector3D3 scratchVecC = new Vector3D3();

    protected int screenWidth;
    protected int screenHeight;

    /**
     * scaleX is the tangent of the half angle in 4096-based fixed point; scaleY is scaleX
     * multiplied by the width-to-height ratio.
     */
    private int scaleX;
    private int scaleY;

    /**
     * vertices[2..5] and the screen size must be set before setProjection runs, because it writes
     * into those vectors and divides by screenHeight, so a height of zero throws
     * ArithmeticException.
     */
    protected Camera2(int width, int height, int angle, int depth, int tiltAngle) {
        super();
        vertices = new Vector3D3[6];
        transformedVertices = new Vector3D3[6];
        for (int i = transformedVertices.length - 1; i >= 0; i--) {
            transformedVertices[i] = new Vector3D3();
        }
        projectedCoords = new int[6];
        vertices[0] = new Vector3D3(0, 0, -4096);
        vertices[1] = new Vector3D3(0, 0, 4096);
        vertices[2] = new Vector3D3();
        vertices[3] = new Vector3D3();
        vertices[4] = new Vector3D3();
        vertices[5] = new Vector3D3();
        screenWidth = width;
        screenHeight = height;
        setProjection(angle, depth, tiltAngle);
    }

    /**
     * Makes new vector objects for both arrays, so updating the copy never changes the source
     * camera's normals or offsets.
     */
    protected Camera2(Camera2 source) {
        super(source);
        focalAngle = source.focalAngle;
        maxDepth = source.maxDepth;
        tilt = source.tilt;
        transformedVertices = new Vector3D3[source.transformedVertices.length];
        vertices = new Vector3D3[source.vertices.length];
        projectedCoords = new int[source.projectedCoords.length];
        for (int i = transformedVertices.length - 1; i >= 0; i--) {
            Vector3D3 v = source.transformedVertices[i];
            transformedVertices[i] = new Vector3D3(v.x, v.y, v.z);
        }
        for (int i = vertices.length - 1; i >= 0; i--) {
            Vector3D3 v = source.vertices[i];
            vertices[i] = new Vector3D3(v.x, v.y, v.z);
        }
        System.arraycopy(source.projectedCoords, 0, projectedCoords, 0, source.projectedCoords.length);
        scaleX = source.scaleX;
        scaleY = source.scaleY;
        screenWidth = source.screenWidth;
        screenHeight = source.screenHeight;
    }

    /**
     * Skips the work unless the node is dirty or forceUpdate is set. It composes the owner's world
     * transform with the local transform, or copies the local one when there is no owner, then
     * rebuilds the clip planes in world space.
     */
    public final void update(boolean forceUpdate) {
        if (!dirty && !forceUpdate) {
            return;
        }
        if (owner != null) {
            worldTransform = owner.worldTransform.multiplyTo(transform, worldTransform);
        } else {
            worldTransform.copyFrom(transform);
        }
        transformedVertices = worldTransform.transformVectors(vertices, transformedVertices);
        scratchVecA = worldTransform.getTranslationInto(scratchVecA);
        scratchVecB = worldTransform.getColumn2Into(scratchVecB);

        // Build frustum clip planes
        scratchVecC.copyFrom(scratchVecB);
        // scratchVecC must copy the axis before this scaling. Plane 0 then passes through position
        // - maxDepth*axis, plane 1 through position - tilt*axis, and the four side planes through
        // the camera position itself.
        scratchVecB.scale(-maxDepth);
        scratchVecC.scale(-tilt);
        scratchVecB.add(scratchVecA);
        scratchVecC.add(scratchVecA);

        projectedCoords[0] = scratchVecB.dot(transformedVertices[0]);
        projectedCoords[1] = scratchVecC.dot(transformedVertices[1]);
        projectedCoords[2] = scratchVecA.dot(transformedVertices[2]);
        projectedCoords[3] = scratchVecA.dot(transformedVertices[3]);
        projectedCoords[4] = scratchVecA.dot(transformedVertices[4]);
        projectedCoords[5] = scratchVecA.dot(transformedVertices[5]);

        dirty = false;
    }

    /**
     * Example with 4096 as 1.0: a half angle where sinH == cosH gives scaleX = 4096, and a 240x320
     * screen gives (240<<12)/320 = 3072, so scaleY = (4096*3072)>>12 = 3072. A cosH of zero would
     * divide by zero.
     */
    public void setProjection(int angle, int depth, int tiltAngle) {
        focalAngle = angle;
        maxDepth = depth;
        tilt = tiltAngle;
        int sinH = FixedMath.sin(angle >> 1);
        int cosH = FixedMath.cos(angle >> 1);
        vertices[2].set(cosH, 0, -sinH);
        vertices[3].set(-cosH, 0, -sinH);
        vertices[4].set(0, -cosH, -sinH);
        vertices[5].set(0, cosH, -sinH);
        scaleX = (sinH << 12) / cosH;
        scaleY = (scaleX * ((screenWidth << 12) / screenHeight)) >> 12;
    }

    /**
     * Keeps the current depth and tilt and rebuilds only the angle-dependent values.
     */
    public final void setAngle(int angle) {
        setProjection(angle, maxDepth, tilt);
    }

    /** Projects a 3D point to screen coordinates. Returns false if it is too far away or off screen. */
    public final boolean projectPoint(Vector3D3 point) {
        // Brings the point into camera space; anything farther than maxDepth along z is rejected.
        Vector3D3 projected = worldTransform.transformInverse(point);
        if (projected.z > maxDepth) {
            return false;
        }
        int uScale = (scaleY * projected.z) >> 12;
        int vScale = (scaleX * projected.z) >> 12;
        // A zero scale happens when z is zero or very near it, and returning here avoids the
        // divisions below.
        if (uScale == 0 || vScale == 0) {
            return false;
        }
        // Example: with uScale = 1000, x = 500 and width 240, (500<<11)/1000 = 1024, 1024*240 =
        // 245760, >>12 = 60, which gives -60 + 120 = 60. X is mirrored about the screen centre and
        // y is not.
        projected.x = -(((projected.x << 11) / uScale * screenWidth) >> 12) + (screenWidth >> 1);
        projected.y = (((projected.y << 11) / vScale * screenHeight) >> 12) + (screenHeight >> 1);
        if (projected.x < 0 || projected.y < 0 || projected.x >= screenWidth || projected.y >= screenHeight) {
            return false;
        }
        return true;
    }

    /** Clip test: 0=outside, 1=crossing, 2=inside. */
    public final byte clipTest(ClipPlanes planes) {
        // planes.rotation acts as the test centre and planes.angle as its radius. Example with a
        // radius of 100: a distance of -150 returns 0, 50 returns 1, and all six distances at or
        // above 100 give 2. The planes are checked from 5 down to 0, and the first one that
        // returns 0 or 1 decides the result.
        for (int i = 5; i >= 0; i--) {
            int signedDist = planes.rotation.dot(transformedVertices[i]) - projectedCoords[i];
            if (signedDist < -planes.angle) {
                return 0;
            }
            if (FixedMath.abs(signedDist) < planes.angle) {
                return 1;
            }
        }
        return 2;
    }

    public final void dispatch(Camera2 other, Timeline timeline) {
    }

    public final void dispatchChildren(Camera2 other, Timeline timeline) {
    }

    protected String describe(String text, int depth) {
        return indent(text, depth);
    }

    /**
     * Creates the concrete PerspectiveCamera with the given screen size, angle, depth and tilt.
     */
    public static Camera2 create(int screenWidth2, int screenHeight2, int focalAngle2, int maxDepth2, int tiltAngle2) {
        return new PerspectiveCamera(screenWidth2, screenHeight2, focalAngle2,
                maxDepth2, tiltAngle2);
    }
}
