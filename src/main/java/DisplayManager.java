/*
 * Keeps the one active Scene2 for a MIDlet and passes key codes to it. play swaps the active
 * screen while holding the object's lock, and stop hands quitting to the owning JukeBoxMIDlet.
 */
import javax.microedition.midlet.MIDlet;

public final class DisplayManager
{
    private Scene2 screen = null;
    private MIDlet midlet;

    public DisplayManager(MIDlet midlet)
    {
        this.midlet = midlet;
    }

    public final synchronized void play(Scene2 screen)
    {
        // The outgoing screen gets one last render() call before it is replaced. Either screen may
        // be null.
        if (this.screen != null)
        {
            this.screen.render();
        }

        this.screen = screen;

        if (this.screen != null)
        {
            this.screen.onEnter();
        }
    }

    public final Scene2 getCurrent()
    {
        return this.screen;
    }

    /**
     * The MIDlet given to the constructor must be a JukeBoxMIDlet; any other MIDlet makes this
     * cast throw ClassCastException.
     */
    public final void stop()
    {
        ((JukeBoxMIDlet) this.midlet).quit();
    }

    public final synchronized void handleKey(int key)
    {
        if (this.screen != null)
        {
            this.screen.setMode(key);
        }
    }
}
