/**
 * Models a box of given width, height and depth as eight corner particles in a ParticleBuffer,
 * tied together by one Constraint over every corner pair, and hands that mesh to a MeshVisitor for
 * drawing. The box's frame is corner 0 plus the edges to corners 1, 4 and 3, which run along the
 * width, height and depth. buildMatrix and getVertexData export that frame and isVisible tests its
 * handedness. transformVertices goes the other way and places every corner from a matrix. Each
 * corner uses ten floats: a leading value, three local coordinates, then two triples that receive
 * world positions.
 */
public final class Cube
{
    private Constraint[] faces;
    private float width;
    private float height;
    private float depth;
    private float invWidth;
    private float invHeight;
    private float invDepth;
    private float scaleX;
    private float scaleY;
    private float scaleZ;
    private static float halfFactor = 0.5f;
    private int[] transformed;
    public ParticleBuffer mesh;

    public Cube(final float width, final float height, final float depth, final float x, final float y, final float z, final float mass) {
        this.width = width;
        this.height = height;
        this.depth = depth;
        // Scale factors map an edge of rest length to 4096, the fixed-point 1.0 used by isVisible
        // and buildMatrix; e.g. width 20 gives 204.8, so a 20-unit edge becomes 4096.
        this.scaleX = 1.0f / width * 4096.0f;
        this.scaleY = 1.0f / height * 4096.0f;
        this.scaleZ = 1.0f / depth * 4096.0f;
        // Plain reciprocals for getVertexData, whose float axes have length 1 at rest.
        this.invWidth = 1.0f / width;
        this.invHeight = 1.0f / height;
        this.invDepth = 1.0f / depth;
        this.transformed = new int[12];
        // eight corners, ten floats each
        final float[] points = new float[80];
        // Slot 0 of each corner is 0.5 for the four corners at -height/2 and 1.0 for the four at
        // +height/2; slots 1 to 3 hold the corner's offset from the box centre.
        final float half = Cube.halfFactor;
        points[30] = half;
        points[20] = half;
        points[10] = half;
        points[0] = half;
        points[70] = 1.0f;
        points[60] = 1.0f;
        points[50] = 1.0f;
        points[40] = 1.0f;
        // Corners 0 to 3 go round the -height/2 face as (-x,-z), (+x,-z), (+x,+z), (-x,+z);
        // corners 4 to 7 repeat that x,z pattern at +height/2.
        points[1] = -width * 0.5f;
        points[2] = -height * 0.5f;
        points[3] = -depth * 0.5f;
        points[11] = width * 0.5f;
        points[12] = -height * 0.5f;
        points[13] = -depth * 0.5f;
        points[21] = width * 0.5f;
        points[22] = -height * 0.5f;
        points[23] = depth * 0.5f;
        points[31] = -width * 0.5f;
        points[32] = -height * 0.5f;
        points[33] = depth * 0.5f;
        points[41] = -width * 0.5f;
        points[42] = height * 0.5f;
        points[43] = -depth * 0.5f;
        points[51] = width * 0.5f;
        points[52] = height * 0.5f;
        points[53] = -depth * 0.5f;
        points[61] = width * 0.5f;
        points[62] = height * 0.5f;
        points[63] = depth * 0.5f;
        points[71] = -width * 0.5f;
        points[72] = height * 0.5f;
        points[73] = depth * 0.5f;
        // The slot is passed to ParticleBuffer empty and filled at the end, because Constraint
        // itself needs the finished mesh.
        this.faces = new Constraint[1];
        this.mesh = new ParticleBuffer(points, mass, this.faces);
        // 28 pairs of corner offsets, so every pair of the eight corners appears once: 12 edges in
        // the first three rows, 12 face diagonals in the next three, and 4 body diagonals in the
        // last.
        final int[] links = new int[] {
            0, 10, 10, 20, 20, 30, 30, 0,
            40, 50, 50, 60, 60, 70, 70, 40,
            0, 40, 10, 50, 20, 60, 30, 70,
            0, 20, 10, 30, 40, 60, 50, 70,
            0, 50, 10, 40, 20, 70, 30, 60,
            0, 70, 30, 40, 20, 50, 10, 60,
            0, 60, 10, 70, 20, 40, 30, 50
        };
        this.faces[0] = new Constraint(this.mesh, links);
    }

    /**
     * Returns true only when the triple product is negative. For the unrotated rest box
     * u=(4096,0,0), v=(0,4096,0) and w=(0,0,4096), which gives 4096*4096 = 16777216 and so false;
     * mirroring one axis flips the sign and gives true.
     */
    public final boolean isVisible() {
        // sign of the triple product of the scaled box axes
        final int ux = (int)((this.mesh.points[14] - this.mesh.points[4]) * this.scaleX);
        final int uy = (int)((this.mesh.points[15] - this.mesh.points[5]) * this.scaleX);
        final int uz = (int)((this.mesh.points[16] - this.mesh.points[6]) * this.scaleX);
        final int vx = (int)((this.mesh.points[44] - this.mesh.points[4]) * this.scaleY);
        final int vy = (int)((this.mesh.points[45] - this.mesh.points[5]) * this.scaleY);
        final int vz = (int)((this.mesh.points[46] - this.mesh.points[6]) * this.scaleY);
        final int wx = (int)((this.mesh.points[34] - this.mesh.points[4]) * this.scaleZ);
        final int wy = (int)((this.mesh.points[35] - this.mesh.points[5]) * this.scaleZ);
        final int wz = (int)((this.mesh.points[36] - this.mesh.points[6]) * this.scaleZ);
        // Each cross-product term is shifted right by 12 to stay in fixed point before it is
        // multiplied by u, which keeps the sum near 2^24 for undeformed edges.
        if (((vy * wz >> 12) - (vz * wy >> 12)) * ux + ((vz * wx >> 12) - (vx * wz >> 12)) * uy
                + ((vx * wy >> 12) - (vy * wx >> 12)) * uz < 0) {
            return true;
        }
        return false;
    }

    public final void render(final MeshVisitor meshVisitor) {
        meshVisitor.addCloth(this.mesh);
    }

    /**
     * Fills the matrix with the three scaled edge vectors as columns and corner 0's world position
     * as the translation, with the y and z rows negated; transformVertices undoes that negation
     * when it reads the matrix back.
     */
    public final Matrix3D buildMatrix(final Matrix3D matrix3D) {
        matrix3D.reset();
        matrix3D.setAll((int)((this.mesh.points[14] - this.mesh.points[4]) * this.scaleX), (int)((this.mesh.points[44] - this.mesh.points[4]) * this.scaleY), (int)((this.mesh.points[34] - this.mesh.points[4]) * this.scaleZ), (int)this.mesh.points[4], -(int)((this.mesh.points[15] - this.mesh.points[5]) * this.scaleX), -(int)((this.mesh.points[45] - this.mesh.points[5]) * this.scaleY), -(int)((this.mesh.points[35] - this.mesh.points[5]) * this.scaleZ), -(int)this.mesh.points[5], -(int)((this.mesh.points[16] - this.mesh.points[6]) * this.scaleX), -(int)((this.mesh.points[46] - this.mesh.points[6]) * this.scaleY), -(int)((this.mesh.points[36] - this.mesh.points[6]) * this.scaleZ), -(int)this.mesh.points[6]);
        return matrix3D;
    }

    /**
     * Writes 12 floats into the caller's array, which needs length 12 or more: the three edge axes
     * divided by their rest lengths, then corner 0's world position.
     */
    public final float[] getVertexData(final float[] array) {
        array[0] = (this.mesh.points[14] - this.mesh.points[4]) * this.invWidth;
        array[1] = (this.mesh.points[15] - this.mesh.points[5]) * this.invWidth;
        array[2] = (this.mesh.points[16] - this.mesh.points[6]) * this.invWidth;
        array[3] = (this.mesh.points[44] - this.mesh.points[4]) * this.invHeight;
        array[4] = (this.mesh.points[45] - this.mesh.points[5]) * this.invHeight;
        array[5] = (this.mesh.points[46] - this.mesh.points[6]) * this.invHeight;
        array[6] = (this.mesh.points[34] - this.mesh.points[4]) * this.invDepth;
        array[7] = (this.mesh.points[35] - this.mesh.points[5]) * this.invDepth;
        array[8] = (this.mesh.points[36] - this.mesh.points[6]) * this.invDepth;
        array[9] = this.mesh.points[4];
        array[10] = this.mesh.points[5];
        array[11] = this.mesh.points[6];
        return array;
    }

    /**
     * Expects a matrix in the buildMatrix layout: it divides the nine rotation entries by 4096 and
     * negates rows 1 and 2 again, then maps each corner's local slots 1 to 3 and writes the same
     * result into both slots 4 to 6 and slots 7 to 9.
     */
    public final void transformVertices(final Matrix3D matrix3D) {
        this.transformed = matrix3D.toArray(this.transformed);
        final float m00 = this.transformed[0] * 1.0f / 4096.0f;
        final float m10 = -(float)this.transformed[4] * 1.0f / 4096.0f;
        final float m20 = -(float)this.transformed[8] * 1.0f / 4096.0f;
        final float m01 = this.transformed[1] * 1.0f / 4096.0f;
        final float m11 = -(float)this.transformed[5] * 1.0f / 4096.0f;
        final float m21 = -(float)this.transformed[9] * 1.0f / 4096.0f;
        final float m02 = this.transformed[2] * 1.0f / 4096.0f;
        final float m12 = -(float)this.transformed[6] * 1.0f / 4096.0f;
        final float m22 = -(float)this.transformed[10] * 1.0f / 4096.0f;
        for (int i = 0; i < this.mesh.points.length; i += 10) {
            // The y and z translations are subtracted because buildMatrix stored them negated.
            this.mesh.points[i + 7] = (this.mesh.points[i + 4] = this.mesh.points[i + 1] * m00 + this.mesh.points[i + 2] * m01 + this.mesh.points[i + 3] * m02 + this.transformed[3]);
            this.mesh.points[i + 8] = (this.mesh.points[i + 5] = this.mesh.points[i + 1] * m10 + this.mesh.points[i + 2] * m11 + this.mesh.points[i + 3] * m12 - this.transformed[7]);
            this.mesh.points[i + 9] = (this.mesh.points[i + 6] = this.mesh.points[i + 1] * m20 + this.mesh.points[i + 2] * m21 + this.mesh.points[i + 3] * m22 - this.transformed[11]);
        }
    }

    /**
     * Half extents truncated to int, e.g. width 5 gives 2.
     */
    public final Vector3D2 getBounds() {
        return new Vector3D2((int)(this.width * Cube.halfFactor), (int)(this.height * Cube.halfFactor), (int)(this.depth * Cube.halfFactor));
    }
}
