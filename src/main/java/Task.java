/**
 * Handle to a loaded resource (texture set or 3D node); execute releases what it holds.
 */
public abstract class Task {

    public abstract void execute();
}
