/**
 * Keeps springs, given as pairs of particle offsets into the body's array m, near their rest
 * length. measureLengths records each spring's squared length from the values at offsets 1 to 3,
 * and it must run before relaxSprings, which otherwise sees rest lengths of zero. relaxSprings
 * moves both end points at offsets 4 to 6 along the spring, scaled by each particle's value at
 * offset 0, and compares squared lengths so that no square root is needed per step.
 */
public final class Face
{
    private Body obj;
    private int[] spr;
    // squared rest length of each spring
    private float[] restLengths;
    private int faceCount;

    public Face(final Body o, final int[] s)
    {
        this.obj = o;
        this.spr = s;
        // Two offsets per spring, so an odd-length array drops its last entry.
        this.faceCount = this.spr.length / 2;
        this.restLengths = new float[this.faceCount];
    }

    public final void measureLengths()
    {
        for (int i = 0; i < this.faceCount; i++)
        {
            float dx = this.obj.values[(this.spr[i * 2]) + 1] - this.obj.values[(this.spr[(i * 2) + 1]) + 1];
            float dy = this.obj.values[(this.spr[i * 2]) + 2] - this.obj.values[(this.spr[(i * 2) + 1]) + 2];
            float dz = this.obj.values[(this.spr[i * 2]) + 3] - this.obj.values[(this.spr[(i * 2) + 1]) + 3];
            this.restLengths[i] = (float) Math.sqrt((dx * dx) + (dy * dy) + (dz * dz));
            this.restLengths[i] = this.restLengths[i] * this.restLengths[i];
        }
    }

    public final void relaxSprings()
    {
        int pair = 0;
        for (int i = 0; i < this.faceCount; i++)
        {
            final int tgt = this.spr[pair];
            final int src = this.spr[pair + 1];

            float rx = this.obj.values[src + 4] - this.obj.values[tgt + 4];
            float ry = this.obj.values[src + 5] - this.obj.values[tgt + 5];
            float rz = this.obj.values[src + 6] - this.obj.values[tgt + 6];

            // weighted by the inverse masses stored at offset 0 of each particle
            float distnce = (this.restLengths[i] / (rx * rx + ry * ry + rz * rz + this.restLengths[i]) - 0.5f)
                    / ((this.obj.values[tgt] + this.obj.values[src]) * 0.5f);


            // A stretched spring gives a negative factor and pulls the ends together; at rest
            // length, r² / (2r²) − 0.5 is zero and nothing moves.
            this.obj.values[tgt + 4] -= distnce * rx * this.obj.values[tgt];
            this.obj.values[tgt + 5] -= distnce * ry * this.obj.values[tgt];
            this.obj.values[tgt + 6] -= distnce * rz * this.obj.values[tgt];

            this.obj.values[src + 4] += distnce * rx * this.obj.values[src];
            this.obj.values[src + 5] += distnce * ry * this.obj.values[src];
            this.obj.values[src + 6] += distnce * rz * this.obj.values[src];

            pair += 2;
        }
    }
}
