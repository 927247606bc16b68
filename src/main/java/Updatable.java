/**
 * Abstract base for objects that implement one no-argument update.
 */
public abstract class Updatable
{

	public abstract void update();

}
