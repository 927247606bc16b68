/**
 * A cubic Hermite spline with arc-length measurement.
 */
public final class ArcLengthSpline {

	/** Point coordinates: stride 3 (x, y, z). */
	private float[] xs;

	/** Tangent vectors: stride 3 (dx, dy, dz) per point. */
	private float[] tangents;

	/** Number of control points. */
	private int pointCount;

	/** Pre-computed total arc length of the spline. */
	private float totalLength;

	/** Per-segment arc length (for re-parameterization). */
	private float[] segmentLengths;

	/** Cumulative arc length at the end of each segment as a fraction of the total. */
	private float[] cumulativeLength;

	/** Temp array holding a sampled point and its derivative. */
	private float[] tmpPoint;

	/** The previous interpolated point (for incremental arc-length integration). */
	private float[] prevPoint;

	public ArcLengthSpline() {
		// 3000 floats at stride 3 hold 1000 points. addPoint does not check this, so a 1001st
		// point throws ArrayIndexOutOfBoundsException.
		this.xs = new float[3000];
		this.tangents = new float[3000];
		this.segmentLengths = new float[3000];
		this.cumulativeLength = new float[3000];
		this.tmpPoint = new float[6];
		this.prevPoint = new float[3];
		this.pointCount = 0;
	}

	/**
	 * Any later call throws NullPointerException.
	 */
	public final void release() {
		this.xs = null;
		this.tangents = null;
		this.segmentLengths = null;
		this.cumulativeLength = null;
		this.tmpPoint = null;
		this.prevPoint = null;
	}

	public final void clear() {
		// Old data is kept; only points below pointCount are read.
		this.pointCount = 0;
	}

	/**
	 * Pre-computes all tangent vectors and measures the total arc length.
	 *
	 * Subdivides each segment more finely until the measured length changes
	 * by less than 0.1% between iterations.
	 *
	 * Must be called after all points have been added and before querying
	 * the spline length.
	 */
	public final void computeTangents() {
		if (this.pointCount > 1) {
			// Zero end tangents make the curve start and stop with zero velocity at its first and
			// last points.
			this.tangents[0] = 0.0F;
			this.tangents[1] = 0.0F;
			this.tangents[2] = 0.0F;

			this.tangents[(this.pointCount - 1) * 3] = 0.0F;
			this.tangents[(this.pointCount - 1) * 3 + 1] = 0.0F;
			this.tangents[(this.pointCount - 1) * 3 + 2] = 0.0F;

			// Central differences
			for (int i = 1; i < this.pointCount - 1; i++) {
				// Each tangent is half the distance between the point's neighbours: x values 0, 2,
				// 6 give 0.5*(6-0) = 3 at the middle point.
				this.tangents[i * 3] = 0.5F * (this.xs[(i + 1) * 3] - this.xs[(i - 1) * 3]);
				this.tangents[i * 3 + 1] = 0.5F * (this.xs[(i + 1) * 3 + 1] - this.xs[(i - 1) * 3 + 1]);
				this.tangents[i * 3 + 2] = 0.5F * (this.xs[(i + 1) * 3 + 2] - this.xs[(i - 1) * 3 + 2]);
			}
		}

		// Compute total arc length by numerical integration
		if (this.pointCount > 1) {
			this.totalLength = 0.0F;

			for (int i = 0; i < this.pointCount - 1; i++) {
				int iteration = 1 << 0; // Start with 1 subdivision
				float err = 1.0F;
				float prevLen = 0.0F;

				// The first pass compares against 0 and gives err = 1, so at least two passes run.
				// Each doubling keeps all earlier sample points, so the measured length does not
				// shrink apart from rounding. A zero-length segment gives 0/0 = NaN, which ends
				// the loop with length 0.
				while (err > 0.001) {
					float invIter = 1.0F / iteration;

					// Initialize for this segment
					this.prevPoint[0] = this.xs[i * 3];
					this.prevPoint[1] = this.xs[i * 3 + 1];
					this.prevPoint[2] = this.xs[i * 3 + 2];
					this.segmentLengths[i] = 0.0F;

					// Sample along the segment
					for (int it = 1; it <= iteration; it++) {
						// t runs from 1/iteration to 1; the start point comes directly from xs.
						float t = it * invIter;
						int seg = i;
						float st = t;
						float st2 = st * st;
						float st3 = st2 * st;

						// Cubic Hermite basis functions
						float h00 = 2.0F * st3 - 3.0F * st2 + 1.0F;
						float h10 = st3 - 2.0F * st2 + st;
						float h01 = -2.0F * st3 + 3.0F * st2;
						float h11 = st3 - st2;

						// Position at t
						this.tmpPoint[0] = h00 * this.xs[seg * 3]
									 + h10 * this.tangents[seg * 3]
									 + h01 * this.xs[(seg + 1) * 3]
									 + h11 * this.tangents[(seg + 1) * 3];
						this.tmpPoint[1] = h00 * this.xs[seg * 3 + 1]
									 + h10 * this.tangents[seg * 3 + 1]
									 + h01 * this.xs[(seg + 1) * 3 + 1]
									 + h11 * this.tangents[(seg + 1) * 3 + 1];
						this.tmpPoint[2] = h00 * this.xs[seg * 3 + 2]
									 + h10 * this.tangents[seg * 3 + 2]
									 + h01 * this.xs[(seg + 1) * 3 + 2]
									 + h11 * this.tangents[(seg + 1) * 3 + 2];

						// Derivative (tangent) at t
						float d00 = 6.0F * st2 - 6.0F * st;
						float d10 = 3.0F * st2 - 4.0F * st + 1.0F;
						float d01 = -6.0F * st2 + 6.0F * st;
						float d11 = 3.0F * st2 - 2.0F * st;

						this.tmpPoint[3] = d00 * this.xs[seg * 3]
									 + d10 * this.tangents[seg * 3]
									 + d01 * this.xs[(seg + 1) * 3]
									 + d11 * this.tangents[(seg + 1) * 3];
						this.tmpPoint[4] = d00 * this.xs[seg * 3 + 1]
									 + d10 * this.tangents[seg * 3 + 1]
									 + d01 * this.xs[(seg + 1) * 3 + 1]
									 + d11 * this.tangents[(seg + 1) * 3 + 1];
						this.tmpPoint[5] = d00 * this.xs[seg * 3 + 2]
									 + d10 * this.tangents[seg * 3 + 2]
									 + d01 * this.xs[(seg + 1) * 3 + 2]
									 + d11 * this.tangents[(seg + 1) * 3 + 2];

						// Accumulate arc length from previous sample
						this.segmentLengths[i] = (float) (this.segmentLengths[i] + Math.sqrt(
							(this.tmpPoint[0] - this.prevPoint[0]) * (this.tmpPoint[0] - this.prevPoint[0]) +
							(this.tmpPoint[1] - this.prevPoint[1]) * (this.tmpPoint[1] - this.prevPoint[1]) +
							(this.tmpPoint[2] - this.prevPoint[2]) * (this.tmpPoint[2] - this.prevPoint[2])
						));
						this.prevPoint[0] = this.tmpPoint[0];
						this.prevPoint[1] = this.tmpPoint[1];
						this.prevPoint[2] = this.tmpPoint[2];
					}

					// Check convergence
					err = (this.segmentLengths[i] - prevLen) / this.segmentLengths[i];
					prevLen = this.segmentLengths[i];
					iteration <<= 1; // Double subdivisions
				}

				this.totalLength += this.segmentLengths[i];
			}

			// Compute cumulative length fractions
			for (int i = 0; i < this.pointCount - 1; i++) {
				if (i == 0) {
					// Fractions are running sums: segment lengths 1 and 3 give 0.25 and 1.0.
					this.cumulativeLength[i] = this.segmentLengths[i] / this.totalLength;
				} else {
					this.cumulativeLength[i] = this.cumulativeLength[i - 1] + this.segmentLengths[i] / this.totalLength;
				}

				if (i == this.pointCount - 2) {
					// The last entry is forced to exactly 1, so float rounding cannot leave it
					// short. If totalLength is 0, the earlier entries are NaN.
					this.cumulativeLength[i] = 1.0F;
				}
			}
		} else {
			// With fewer than two points, tangents are left as they are.
			this.totalLength = 0.0F;
		}
	}

	/** @return the number of control points in the spline. */
	public final int getPointCount() {
		return this.pointCount;
	}

	/**
	 * Gets the x, y, or z coordinate of a spline control point.
	 *
	 * @param idx point index
	 * @param type coordinate axis (0=x, 1=y, 2=z)
	 * @return the coordinate value, or 0 if out of bounds
	 */
	public final float getCoordinate(int idx, int type) {
		return (idx < this.pointCount && type < 3) ?
			this.xs[idx * 3 + type] : 0.0F;
	}

	/**
	 * Adds a control point to the spline.
	 *
	 * @param x x-coordinate
	 * @param y y-coordinate
	 * @param z z-coordinate
	 */
	public final void addPoint(float x, float y, float z) {
		this.xs[this.pointCount * 3] = x;
		this.xs[this.pointCount * 3 + 1] = y;
		this.xs[this.pointCount * 3 + 2] = z;
		this.pointCount++;
	}
}
