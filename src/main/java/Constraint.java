/**
 * Keeps pairs of particles near their rest distance by relaxing positions in the flat float array
 * ParticleBuffer.points. Each pair entry in the index array is a base offset into that array.
 * points[base] is a per-particle weight, base+1..3 are the coordinates the rest lengths are
 * measured from, and base+4..6 are the coordinates that get relaxed. updateRestLengths must run
 * first to record each pair's squared rest length. relaxDistances then corrects both ends of every
 * pair once per call, in order, so later pairs see the earlier corrections.
 */
public final class Constraint {
    private int pairCount;
    private float[] restLengths;
    private ParticleBuffer particles;
    private int[] pairIndices;

    public Constraint(final ParticleBuffer particleBuffer, final int[] array) {
        this.particles = particleBuffer;
        this.pairIndices = array;
        // Each pair takes two consecutive entries, so pairCount is half the array length rounded
        // down.
        this.pairCount = array.length / 2;
        this.restLengths = new float[this.pairCount];
    }

    // Stores the squared rest length of each particle pair.
    public final void updateRestLengths() {
        for (int i = 0; i < this.pairCount; ++i) {
            final float dx = this.particles.points[this.pairIndices[i * 2] + 1] - this.particles.points[this.pairIndices[i * 2 + 1] + 1];
            final float dy = this.particles.points[this.pairIndices[i * 2] + 2] - this.particles.points[this.pairIndices[i * 2 + 1] + 2];
            final float dz = this.particles.points[this.pairIndices[i * 2] + 3] - this.particles.points[this.pairIndices[i * 2 + 1] + 3];
            this.restLengths[i] = (float)Math.sqrt(dx * dx + dy * dy + dz * dz);
            // The square root is squared again, so the stored value is the squared distance.
            // relaxDistances compares squared lengths, which avoids a square root per step.
            this.restLengths[i] *= this.restLengths[i];
        }
    }

    public final void relaxDistances() {
        int pair = 0;
        for (int i = 0; i < this.pairCount; ++i) {
            final float dx = this.particles.points[this.pairIndices[pair + 1] + 4] - this.particles.points[this.pairIndices[pair] + 4];
            final float dy = this.particles.points[this.pairIndices[pair + 1] + 5] - this.particles.points[this.pairIndices[pair] + 5];
            final float dz = this.particles.points[this.pairIndices[pair + 1] + 6] - this.particles.points[this.pairIndices[pair] + 6];
            // r²/(d²+r²) - 0.5 approximates the relative length error without a square root. It is
            // 0 at rest length, negative when the pair is stretched and positive when it is
            // compressed. With r² 100 and d² 300 it is -0.25, which pulls the ends together.
            final float stretch = this.restLengths[i] / (dx * dx + dy * dy + dz * dz + this.restLengths[i]) - 0.5f;
            final float massAverage = (this.particles.points[this.pairIndices[pair]] + this.particles.points[this.pairIndices[pair + 1]]) * 0.5f;
            // Dividing by the mean weight and multiplying each end by its own weight splits the
            // move by weight. A particle with weight 0 never moves, and at least one end of each
            // pair must have a nonzero weight.
            final float correction = stretch / massAverage;
            this.particles.points[this.pairIndices[pair] + 4] -= correction * dx * this.particles.points[this.pairIndices[pair]];
            this.particles.points[this.pairIndices[pair] + 5] -= correction * dy * this.particles.points[this.pairIndices[pair]];
            this.particles.points[this.pairIndices[pair] + 6] -= correction * dz * this.particles.points[this.pairIndices[pair]];
            this.particles.points[this.pairIndices[pair + 1] + 4] += correction * dx * this.particles.points[this.pairIndices[pair + 1]];
            this.particles.points[this.pairIndices[pair + 1] + 5] += correction * dy * this.particles.points[this.pairIndices[pair + 1]];
            this.particles.points[this.pairIndices[pair + 1] + 6] += correction * dz * this.particles.points[this.pairIndices[pair + 1]];
            pair += 2;
        }
    }

    // The names ParticleBuffer calls these under.
    public final void reset() {
        this.updateRestLengths();
    }

    public final void update() {
        this.relaxDistances();
    }
}
