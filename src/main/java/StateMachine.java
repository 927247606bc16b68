/**
 * Holds StateEntry objects in an array that grows by one per addState, and forwards lifecycle and
 * update calls to the entry at currentIndex. Every forwarding call except isActive does nothing
 * while no state has been added, and getCurrentIndex then reports -1. Only setState changes the
 * current entry and calls its enter().
 */
public final class StateMachine
{

    public StateMachine()
    {
        // Starts at index 0, so the first state added is current at once, but its enter() runs
        // only when setState selects it.
        currentIndex = 0;
    }

    /**
     * Each add copies the whole array into one a single slot longer, and states keep their order
     * of addition as their indices.
     */
    public final void addState(StateEntry state)
    {
        if(states == null)
        {
            states = new StateEntry[1];
            states[0] = state;
        } else
        {
            StateEntry expanded[] = new StateEntry[states.length + 1];
            System.arraycopy(states, 0, expanded, 0, states.length);
            expanded[states.length] = state;
            states = expanded;
        }
    }

    /**
     * An index at or beyond the number of states is ignored: the current state stays and enter()
     * is not called. Selecting the current index again calls enter() on it a second time.
     */
    public final void setState(int state)
    {
        if(states != null && state < states.length)
        {
            currentIndex = state;
            states[currentIndex].enter();
        }
    }

    public final int getCurrentIndex()
    {
        if(states == null)
            return -1;
        else
            return currentIndex;
    }

    public final void update(long time)
    {
        if(states != null)
            states[currentIndex].update(time);
    }

    public final void stop()
    {
        if(states != null)
            states[currentIndex].stop();
    }

    public final void start()
    {
        if(states != null)
            states[currentIndex].start();
    }

    public final void pause()
    {
        if(states != null)
            states[currentIndex].pause();
    }

    public final void resume()
    {
        if(states != null)
            states[currentIndex].resume();
    }

    public final void end()
    {
        if(states != null)
            states[currentIndex].end();
    }

    public final boolean isActive()
    {
        return states[currentIndex].isActive();
    }

    private StateEntry states[];
    private int currentIndex;

    // The names the race scene and its commands use for the same calls.
    public final void addEntry(StateEntry state) { addState(state); }
    public final void select(int state) { setState(state); }
    public final void setMode(int state) { setState(state); }
    public final int getIndex() { return getCurrentIndex(); }
    public final void render(long time) { update(time); }
    public final void moveDown() { pause(); }
    public final void moveUp() { resume(); }
    public final void activate() { start(); }
    public final void skip() { stop(); }
    public final void back() { end(); }
    public final boolean isKeyRepeat() { return isActive(); }
}
