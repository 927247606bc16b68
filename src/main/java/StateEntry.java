/**
 * Runs deferred actions on a ChildSequence. In update, state 0 resets the target and moves to
 * state 1, which waits for target.isAllDone and then switches to state 3. The start methods work
 * only in states 1 and 3: each either acts at once or switches to state 2 with a pending action.
 * update performs that action after target.isAllReady and then returns to state 0. Every update
 * ends by resetting the listener and passing delta to target.setOffset.
 */
public final class StateEntry
{
  private byte state, pending;

  private ChildSequence target;

  private Paintable listener;

  public StateEntry ()
  {
    reset ();
  }

  public final void reset ()
  {
    state = 0;
    pending = 0;
  }

  public final void setTarget (ChildSequence target)
  {
    this.target = target;
  }

  public final void setListener (Paintable listener)
  {
    this.listener = listener;
  }

  public final void suspend ()
  {
    if (target != null && isRunning ())
      target.selectNext ();
  }

  public final void resume ()
  {
    if (target != null && isRunning ())
      target.selectPrevious ();
  }

  public final void startPrimary ()
  {
    if (target != null && target.getCurrentChild () != null && target.getCurrentChild ().getNode () != null && isRunning ())
    {
      // A ready node delays the pause until isAllReady is true; a node that is not ready is paused
      // at once.
      if (target.getCurrentChild ().getNode ().isReady ())
      {
        state = 2;
        pending = 1;
      }
      else
        target.pauseCurrent ();
    }
  }

  public final void startSecondary ()
  {
    if (target != null && target.prevChild != null && isRunning ())
    {
      if (target.prevChild.getNode ().isReady ())
      {
        state = 2;
        pending = 2;
      }
      else
        target.prevChild.stop ();
    }
  }

  public final void startTertiary ()
  {
    if (target != null && target.nextChild != null && isRunning ())
    {
      if (target.nextChild.getNode ().isReady ())
      {
        state = 2;
        pending = 3;
      }
      else
        target.nextChild.stop ();
    }
  }

  public final void update (long delta)
  {
    switch (state)
    {
      // No break here, so the first update also runs the state 1 check in the same call.
      case 0:
      {
        if (target != null)
          target.reset ();
        state = 1;
      }
      case 1:
      {
        boolean dormant = true;
        if (listener != null)
          dormant = true;
        if (target != null)
          dormant = target.isAllDone (delta);
        if (dormant)
          state = 3;
        break;
      }
      case 2:
      {
        boolean ready = true;
        if (listener != null)
          ready = true;
        if (target != null)
          ready = target.isAllReady (delta);
        if (ready)
        {
          if (pending == 1 && target != null)
            target.pauseCurrent ();
          if (pending == 2 && target.prevChild != null)
            target.prevChild.stop ();
          if (pending == 3 && target.nextChild != null)
            target.nextChild.stop ();
          // Goes back to state 0, so the next update resets the target again.
          reset ();
        }
        break;
      }
    }
    if (listener != null)
      listener.reset ();
    if (target != null)
      target.setOffset ((int) delta);
  }
  
  private boolean isRunning ()
  {
    if (state == 1 || state == 3)
      return true;
    return false;
  }

  /**
   * Uses target directly, so setTarget must be called first.
   */
  protected final boolean isFinished ()
  {
    return target.hasController ();
  }

  // The names StateMachine and the race scene use for the same steps.
  public final void enter () { reset (); }
  public final void start () { startPrimary (); }
  public final void stop () { startSecondary (); }
  public final void end () { startTertiary (); }
  public final void pause () { suspend (); }
  public final boolean isActive () { return isFinished (); }
  public final void setBackground (Paintable listener) { setListener (listener); }
  public final void setContent (ChildSequence target) { setTarget (target); }
}
