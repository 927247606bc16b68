/**
 * Stores up to 1000 control points as a flat x, y, z float array and builds a cubic Hermite curve
 * through them. Points are appended with addPoint; computeTangents then gives each interior point
 * a Catmull-Rom tangent, zero at both ends, measures each segment length by sampling until it
 * settles, and fills the normalized running total in cumulative. reset only clears the count so
 * the arrays are reused for the next curve. release drops every array, after which addPoint and
 * computeTangents can no longer run.
 */
public final class HermiteSpline {
    private float[] points;
    private float[] tangents;
    private int count;
    private float totalLength;
    /**
     * Length of each segment, indexed by the segment's first point.
     */
    private float[] arcLengths;
    /** normalized arc-length table */
    private float[] cumulative;
    /**
     * Slots 0 to 2 hold the curve position at the current sample and slots 3 to 5 its first
     * derivative.
     */
    private float[] derivative;
    /**
     * Previous sample position, so each sample adds the chord from it.
     */
    private float[] previous;

    public HermiteSpline() {
        // 3000 floats hold 1000 points; addPoint does no capacity check, so a 1001st point throws
        // ArrayIndexOutOfBoundsException.
        this.points = new float[3000];
        this.tangents = new float[3000];
        this.count = 0;
        this.arcLengths = new float[3000];
        this.cumulative = new float[3000];
        this.derivative = new float[3 << 1];
        this.previous = new float[3];
    }

    public final void release() {
        this.points = null;
        this.tangents = null;
        this.arcLengths = null;
        this.cumulative = null;
        this.derivative = null;
        this.previous = null;
    }

    public final void reset() {
        this.count = 0;
    }

    public final void computeTangents() {
        if (this.count > 1) {
            // Both end tangents are zero, so the curve leaves the first point and reaches the last
            // one with zero velocity.
            this.tangents[0] = 0.0F;
            this.tangents[1] = 0.0F;
            this.tangents[2] = 0.0F;
            this.tangents[(this.count - 1) * 3] = 0.0F;
            this.tangents[(this.count - 1) * 3 + 1] = 0.0F;
            this.tangents[(this.count - 1) * 3 + 2] = 0.0F;

            for (int i = 1; i < this.count - 1; ++i) {
                // Half the difference of the neighbours: with x values 0, 2 and 6 the middle
                // tangent is 0.5 * (6 - 0) = 3.
                this.tangents[i * 3] = 0.5F * (this.points[(i + 1) * 3] - this.points[(i - 1) * 3]);
                this.tangents[i * 3 + 1] = 0.5F * (this.points[(i + 1) * 3 + 1] - this.points[(i - 1) * 3 + 1]);
                this.tangents[i * 3 + 2] = 0.5F * (this.points[(i + 1) * 3 + 2] - this.points[(i - 1) * 3 + 2]);
            }
        }

        // With zero or one point, totalLength is 0 and cumulative is left as it was.
        if (this.count <= 1) {
            this.totalLength = 0.0F;
        } else {
            this.totalLength = 0.0F;

            int segment;
            for (segment = 0; segment < this.count - 1; ++segment) {
                int steps = 1;
                float previousLength = 0.0F;

                // refine the sampling until the segment length changes by less than 0.1%
                float change;
                // Samples double each pass (1, 2, 4, ...). The first pass always gives change 1,
                // so at least two passes run; a zero-length segment gives 0 / 0 = NaN, the test is
                // false and the loop stops.
                for (change = 1.0F; change > 1.0E-3D; steps <<= 1) {
                    float step = 1.0F / (float) steps;
                    this.previous[0] = this.points[segment * 3];
                    this.previous[1] = this.points[segment * 3 + 1];
                    this.previous[2] = this.points[segment * 3 + 2];
                    // Each pass measures the segment afresh from its start point.
                    this.arcLengths[segment] = 0.0F;

                    for (int sample = 1; sample <= steps; ++sample) {
                        float t = (float) sample * step;
                        int index = segment;
                        float time = t;
                        float t2 = t * t;
                        float t3 = t2 * t;
                        // Hermite basis weights for the two end points and two tangents at t.
                        float h00 = 2.0F * t3 - 3.0F * t2 + 1.0F;
                        float h10 = t3 - 2.0F * t2 + t;
                        float h01 = -2.0F * t3 + 3.0F * t2;
                        float h11 = t3 - t2;
                        this.derivative[0] = h00 * this.points[index * 3] + h10 * this.tangents[index * 3] + h01 * this.points[(index + 1) * 3] + h11 * this.tangents[(index + 1) * 3];
                        this.derivative[1] = h00 * this.points[index * 3 + 1] + h10 * this.tangents[index * 3 + 1] + h01 *
                                this.points[(index + 1) * 3 + 1] + h11 * this.tangents[(index + 1) * 3 + 1];
                        this.derivative[2] = h00 * this.points[index * 3 + 2] + h10 * this.tangents[index * 3 + 2] + h01 *
                                this.points[(index + 1) * 3 + 2] + h11 * this.tangents[(index + 1) * 3 + 2];
                        // Derivatives of the same basis weights; time equals t here.
                        h00 = 6.0F * t2 - 6.0F * time;
                        h10 = 3.0F * t2 - 4.0F * time + 1.0F;
                        h01 = -6.0F * t2 + 6.0F * time;
                        h11 = 3.0F * t2 - time * 2.0F;
                        this.derivative[3] = h00 * this.points[index * 3] + h10 * this.tangents[index * 3] + h01
                                * this.points[(index + 1) * 3] + h11 * this.tangents[(index + 1) * 3];
                        this.derivative[4] = h00 * this.points[index * 3 + 1] + h10 * this.tangents[index * 3 + 1] + h01
                                * this.points[(index + 1) * 3 + 1] + h11 * this.tangents[(index + 1) * 3 + 1];
                        this.derivative[5] = h00 * this.points[index * 3 + 2] + h10 * this.tangents[index * 3 + 2] + h01
                                * this.points[(index + 1) * 3 + 2] + h11 * this.tangents[(index + 1) * 3 + 2];
                        // Adds the straight-line distance from the previous sample, so the sum
                        // approximates the arc length from below.
                        this.arcLengths[segment] = (float) (this.arcLengths[segment] + Math.sqrt((this.derivative[0]
                                - this.previous[0]) * (this.derivative[0] - this.previous[0])
                                + (this.derivative[1] - this.previous[1])
                                * (this.derivative[1] - this.previous[1]) +
                                (this.derivative[2] - this.previous[2]) *
                                        (this.derivative[2] - this.previous[2])));
                        this.previous[0] = this.derivative[0];
                        this.previous[1] = this.derivative[1];
                        this.previous[2] = this.derivative[2];
                    }

                    // Relative change against the coarser pass, e.g. 9.9 then 10.0 gives 0.01,
                    // still above the 0.001 limit.
                    change = (this.arcLengths[segment] - previousLength) / this.arcLengths[segment];
                    previousLength = this.arcLengths[segment];
                }

                this.totalLength += this.arcLengths[segment];
            }

            // Running fraction of totalLength: segment lengths 3 and 1 give 0.75 and then 1.0.
            for (segment = 0; segment < this.count - 1; ++segment) {
                if (segment == 0) {
                    this.cumulative[segment] = this.arcLengths[segment] / this.totalLength;
                } else {
                    this.cumulative[segment] = this.cumulative[segment - 1] + this.arcLengths[segment] / this.totalLength;
                }

                if (segment == this.count - 2) {
                    // Forces the last entry to exactly 1.0 so float rounding in the running sum
                    // cannot leave it short.
                    this.cumulative[segment] = 1.0F;
                }
            }
        }

    }

    public final int getCount() {
        return this.count;
    }

    public final float getCoordinate(int pointIndex, int axis) {
        // Only upper bounds are checked; an index at or past count, or an axis of 3 or more,
        // returns 0.
        return pointIndex < this.count && axis < 3 ? this.points[pointIndex * 3 + axis] : 0.0F;
    }

    public final void addPoint(float x, float y, float z) {
        this.points[this.count * 3] = x;
        this.points[this.count * 3 + 1] = y;
        this.points[this.count * 3 + 2] = z;
        ++this.count;
    }
}
