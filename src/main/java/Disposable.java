/**
 * Adds to Updatable2 a query for whether the object has finished.
 */
public abstract interface Disposable
  extends Updatable2
{
  public abstract boolean isDone();
}
