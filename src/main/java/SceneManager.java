/*
 * Moves an Actor2 scene through three states, one step per update() call. State 1 swaps the
 * pending scene in; state 2 waits until the new scene has no frames remaining; state 0 runs the
 * scene's update and drawing and flushes the GameCanvas. The LoadingThread starts when a swap
 * happens and stops when the wait ends. Key events reach the scene only in state 0. Exceptions
 * during update are caught and printed.
 */
import javax.microedition.lcdui.game.GameCanvas;

public final class SceneManager
{
    private GameCanvas canvas;
    private LoadingThread renderer;
    private Actor2 current;
    private Actor2 pending;
    /**
     * Starts in the waiting state with no scene, so nothing runs until setPending is called.
     */
    private short state = 2;

    public SceneManager(GameCanvas canvas, LoadingThread renderer)
    {
        this.canvas = canvas;
        this.renderer = renderer;
        renderer.setCanvas(canvas);
    }

    public final void setPending(Actor2 scene)
    {
        this.pending = scene;
        this.state = 1;

        if (this.pending != null)
        {
            // onShow runs at once on the caller's thread, while the swap itself waits for the next
            // update.
            this.pending.onShow();
        }
    }

    public final void setActor(Actor2 scene)
    {
        setPending(scene);
    }

    public final void keyPressed(int keyCode)
    {
        if (this.current != null && this.state == 0)
        {
            this.current.onKeyPressed(keyCode);
        }
    }

    public final void keyReleased(int keyCode)
    {
        if (this.current != null && this.state == 0)
        {
            this.current.onKeyReleased(keyCode);
        }
    }

    public final void update()
    {
        try
        {
            switch (this.state)
            {
                case 0:
                    if (this.current != null)
                    {
                        this.current.update();
                        this.current.render();
                        this.current.renderHud();
                        this.current.renderEffects();
                        this.canvas.flushGraphics();
                    }

                    return;
                case 1:
                    if (this.renderer != null)
                    {
                        this.renderer.start();
                    }

                    if (this.current != null)
                    {
                        this.current.onExit();
                    }

                    // The old scene exits before the new one enters. A null pending scene leaves
                    // no current scene.
                    this.current = this.pending;

                    if (this.current != null)
                    {
                        this.current.onEnter();
                    }

                    this.state = 2;
                    break;
                case 2:
                    if (this.current != null)
                    {
                        int frames;

                        // Stays in state 2 across calls until remainingFrames() drops to 0 or
                        // below.
                        if ((frames = this.current.remainingFrames()) <= 0)
                        {
                            if (this.renderer != null)
                            {
                                this.renderer.stop();
                            }

                            // State becomes 0 before onHide runs, so input is accepted as soon as
                            // the wait ends.
                            this.state = 0;
                            this.current.onHide();
                        }
                    }

                default:
                    return;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final boolean isIdle()
    {
        return this.state == 0;
    }

    /**
     * Only calls onExit; the state is left unchanged.
     */
    public final void pause()
    {
        if (this.current != null)
        {
            this.current.onExit();
        }
    }
}
