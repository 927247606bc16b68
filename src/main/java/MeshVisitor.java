/**
 * Steps a linked list of cloth objects through one frame of Verlet integration, collision and
 * constraint solving. simulate first moves every active particle using its current and previous
 * positions plus gravity, and clears its contact data. Then, if a CollisionGrid is set, it queries
 * the grid around each cloth's first particle and lets the colliders act on the particles. Finally
 * each cloth solves its own constraints. integrateAll is a separate pass that calls each cloth's
 * integrate, and addCloth links new cloths in at the head.
 */
public final class MeshVisitor
{
    private ParticleBuffer head = null;

    private float elapsed, gravity, friction = 0.0f;

    private TileGrid constraintSolver;

    public MeshVisitor()
    {
        this.elapsed = 0.0f;
        this.gravity = -2.0f;
        this.constraintSolver = null;
    }

    public final void integrateAll()
    {
        for (ParticleBuffer obj = head; obj != null; obj = obj.next)
        {
            obj.integrate();
        }
    }

    public final void simulate(final long ms)
    {
        final float timeTaken = (float) ms;

        // The gravity term scales with the step squared: 20 ms gives 400 × 0.0005 × −2 = −0.4
        // added to Y.
        final float decrease = timeTaken * timeTaken * 0.0005f;

        final float gravitDecrementTimed = gravity * decrease;

        // Verlet step: each particle keeps 10 floats, current position at 4..6, previous at 7..9
        for (ParticleBuffer obj = head; obj != null; obj = obj.next)
        {
            if (obj.isActive())
            {
                int matrix = 0;
                for (int i = 0; i < obj.particleCount; i++)
                {
                    final float tmpX = obj.particles[matrix + 7];
                    final float tmpY = obj.particles[matrix + 8];
                    final float tmpZ = obj.particles[matrix + 9];

                    obj.particles[matrix + 7] = obj.particles[matrix + 4];
                    obj.particles[matrix + 8] = obj.particles[matrix + 5];
                    obj.particles[matrix + 9] = obj.particles[matrix + 6];

                    obj.particles[matrix + 4] += obj.particles[matrix + 4] - tmpX;
                    obj.particles[matrix + 5] += obj.particles[matrix + 5] - tmpY + gravitDecrementTimed;
                    obj.particles[matrix + 6] += obj.particles[matrix + 6] - tmpZ;

                    matrix += 10;

                    obj.contactTypes[i] = 0;
                    obj.contactValues[i] = 0;
                    obj.hasContact[i] = false;
                }


                obj.dirty = false;
            }
        }


        if (this.constraintSolver != null)
        {
            for (ParticleBuffer obj = head; obj != null; obj = obj.next)
            {
                if (obj.isActive())
                {
                    // Only the first particle's X and Z choose the grid area, with 500 as the
                    // query's third argument.
                    this.constraintSolver.query((int) obj.particles[4], (int) obj.particles[6], 500);

                    while (!this.constraintSolver.isDone())
                    {
                        final Probe[] listeners = this.constraintSolver.next();
                        int matrix2 = 0;
                        for (int i2 = 0; i2 < obj.particleCount; i2++)
                        {
                            // Colliders are tried in order until one returns true, and the rest
                            // are skipped for that particle.
                            for (int i3 = 0; i3 < listeners.length && !listeners[i3].test(obj, matrix2); i3++)
                                ;
                            matrix2 += 10;
                        }
                    }
                }
            }
        }


        for (ParticleBuffer obj = head; obj != null; obj = obj.next)
        {
            if (obj.isActive())
            {
                obj.solveConstraints();
            }
        }
    }

    public final void addCloth(final ParticleBuffer o)
    {
        if (o != null)
            o.next = head;
        head = o;
    }

    public final void setSolver(final TileGrid c)
    {
        this.constraintSolver = c;
    }

    // The names the race scene and the car body use.
    public final void setLevel(final TileGrid c) { this.setSolver(c); }
    public final void prepare() { this.integrateAll(); }
    public final void advance(final long ms) { this.simulate(ms); }
    public final void visit(final ParticleBuffer o) { this.addCloth(o); }
}
