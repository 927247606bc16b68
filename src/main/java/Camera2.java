/**
 * Perspective projection camera for the scene graph. Holds six projection
 * vertices and pre-computed screen-space coordinates for frustum clipping.
 */
public abstract class Camera2 extends Node {

    private int focalAngle;    /* determines frustum half-angle */
    private int maxDepth;      /* maximum face distance for clipping */
    private int tilt;
    private Vector3i[] vertices;           /* six projection vertices */
    private Vector3i[] transformedVertices;/* transformed vertices */
    private int[] projectedCoords;

    // Scratch vectors shared by update()
    private static Vector3i scratchVecA = new Vector3i();
    private static Vector3i scratchVecB = new Vector3i();
    private static Vector3i scratchVecC = new Vector3i();

    protected int screenWidth;
    protected int screenHeight;

    private int scaleX;
    private int scaleY;

    protected Camera2(int width, int height, int angle, int depth, int tiltAngle) {
        super();
        vertices = new Vector3i[6];
        transformedVertices = new Vector3i[6];
        for (int i = transformedVertices.length - 1; i >= 0; i--) {
            transformedVertices[i] = new Vector3i();
        }
        projectedCoords = new int[6];
        vertices[0] = new Vector3i(0, 0, -4096);
        vertices[1] = new Vector3i(0, 0, 4096);
        vertices[2] = new Vector3i();
        vertices[3] = new Vector3i();
        vertices[4] = new Vector3i();
        vertices[5] = new Vector3i();
        screenWidth = width;
        screenHeight = height;
        setProjection(angle, depth, tiltAngle);
    }

    protected Camera2(Camera2 source) {
        super(source);
        focalAngle = source.focalAngle;
        maxDepth = source.maxDepth;
        tilt = source.tilt;
        transformedVertices = new Vector3i[source.transformedVertices.length];
        vertices = new Vector3i[source.vertices.length];
        projectedCoords = new int[source.projectedCoords.length];
        System.arraycopy(source.transformedVertices, 0, transformedVertices, 0, source.transformedVertices.length);
        System.arraycopy(source.vertices, 0, vertices, 0, source.vertices.length);
        System.arraycopy(source.projectedCoords, 0, projectedCoords, 0, source.projectedCoords.length);
        scaleX = source.scaleX;
        scaleY = source.scaleY;
        screenWidth = source.screenWidth;
        screenHeight = source.screenHeight;
    }

    public final void update(boolean forceUpdate) {
        if (!dirty && !forceUpdate) {
            return;
        }
        if (parent != null) {
            translationMatrix = parent.translationMatrix.multiply(timestamp, translationMatrix);
        } else {
            translationMatrix.advance(timestamp);
        }
        transformedVertices = translationMatrix.transformAll(vertices, transformedVertices);
        scratchVecA = translationMatrix.transformVector(scratchVecA);
        scratchVecB = translationMatrix.rotate(scratchVecB);

        // Build frustum clip planes
        scratchVecC.copyFrom(scratchVecB);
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
        needsLayout = false;
    }

    public void setProjection(int angle, int depth, int tiltAngle) {
        focalAngle = angle;
        maxDepth = depth;
        tilt = tiltAngle;
        int sinH = MathUtil3.sin(angle >> 1);
        int cosH = MathUtil3.cos(angle >> 1);
        vertices[2].set(cosH, 0, -sinH);
        vertices[3].set(-cosH, 0, -sinH);
        vertices[4].set(0, -cosH, -sinH);
        vertices[5].set(0, cosH, -sinH);
        scaleX = (sinH << 12) / cosH;
        scaleY = (scaleX * ((screenWidth << 12) / screenHeight)) >> 12;
    }

    public final void setAngle(int angle) {
        setProjection(angle, maxDepth, tilt);
    }

    /** Projects a 3D point to screen coordinates. Returns false if it is too far away or off screen. */
    public final boolean projectPoint(Vector3i point) {
        Vector3i projected = translationMatrix.transformPoint(point);
        if (projected.z > maxDepth) {
            return false;
        }
        int uScale = (scaleY * projected.z) >> 12;
        int vScale = (scaleX * projected.z) >> 12;
        if (uScale == 0 || vScale == 0) {
            return false;
        }
        projected.x = -(((projected.x << 11) / uScale * screenWidth) >> 12) + (screenWidth >> 1);
        projected.y = (((projected.y << 11) / vScale * screenHeight) >> 12) + (screenHeight >> 1);
        if (projected.x < 0 || projected.y < 0 || projected.x >= screenWidth || projected.y >= screenHeight) {
            return false;
        }
        return true;
    }

    /** Clip test: 0=outside, 1=crossing, 2=inside. */
    public final byte clipTest(ClipPlanes planes) {
        for (int i = 5; i >= 0; i--) {
            int signedDist = planes.normal.dot(transformedVertices[i]) - projectedCoords[i];
            if (signedDist < -planes.distance) {
                return 0;
            }
            if (MathUtil3.abs(signedDist) < planes.distance) {
                return 1;
            }
        }
        return 2;
    }

    public final void onCollide(Camera2 other, Timeline timeline) {
    }

    public final void onSeparate(Camera2 other, Timeline timeline) {
    }

    public static Camera2 create(int screenWidth2, int screenHeight2, int focalAngle2, int maxDepth2, int tiltAngle2) {
        return new PerspectiveCamera(screenWidth2, screenHeight2, focalAngle2,
                maxDepth2, 8192);
    }
}
