/**
 * A collision shape of one track cell, kept in cell-local coordinates. apply moves it to a cell
 * (origin and height), test pushes particle index of the buffer out of the shape and returns
 * whether it touched, and compute returns the higher of best and the ground height at (x, z).
 */
public interface Probe {

    boolean test(ParticleBuffer buffer, int index);

    void apply(int cellX, int cellZ, int height);

    int compute(int x, int z, int best);
}
