/**
 * A Verlet particle body: ten floats per particle in values ([0] inverse mass, [1..3] rest
 * position, [4..6] position, [7..9] previous position), kept together by the spring sets of its
 * faces. The colliders record the last particle they touched in contact (-1 for none) and
 * whether a particle touches the ground or water in flags.
 */
public final class Body {
    public Body next = null;
    public float[] values;
    public float mass;
    /** Friction applied to a particle's velocity when it touches a collider (0 none, 1 full). */
    public float smoothing;
    public int particleCount;
    public int contact = -1;
    public boolean[] flags;
    private Face[] constraints;
    private boolean active = true;

    public Body(float[] coords, float mass, float drag, Face[] constraints) {
        this.values = coords;
        this.mass = mass;
        this.smoothing = drag;
        this.constraints = constraints;
        this.particleCount = coords.length / 10;
        this.flags = new boolean[this.particleCount];
    }

    /** Puts every particle back at rest and measures the springs' rest lengths. */
    public final void integrate() {
        for (int i = 0; i < this.particleCount; i++) {
            for (int k = 1; k <= 3; k++) {
                this.values[i * 10 + 3 + k] = this.values[i * 10 + k];
                this.values[i * 10 + 6 + k] = this.values[i * 10 + k];
            }
            this.flags[i] = false;
        }
        this.contact = -1;
        for (int i = 0; this.constraints != null && i < this.constraints.length; i++) {
            if (this.constraints[i] != null) this.constraints[i].measureLengths();
        }
    }

    /** Pulls the springs of every face back toward their rest lengths. */
    public final void solve() {
        for (int i = 0; this.constraints != null && i < this.constraints.length; i++) {
            if (this.constraints[i] != null) this.constraints[i].relaxSprings();
        }
    }

    public final boolean isActive() {
        return this.active;
    }

    public final void setEnabled(boolean enabled) {
        this.active = enabled;
    }
}
