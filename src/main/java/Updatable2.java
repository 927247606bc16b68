/**
 * A contract for objects that are advanced by update() and report completion through isFinished().
 */
public abstract interface Updatable2 {
	public abstract void update();
	public abstract boolean isFinished();
}
