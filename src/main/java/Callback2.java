/**
 * Forwards one fixed call, setFlags(0L, 2L), to the owning Context on update and reports itself
 * finished at once.
 */
final class Callback2 implements Updatable2
{
  private final Context owner;
  
  public Callback2(Context owner)
  {
    this.owner = owner;
  }
  
  public final void update()
  {
    owner.setFlags(0L, 2L);
  }
  
  public final boolean isFinished()
  {
    return true;
  }
}
