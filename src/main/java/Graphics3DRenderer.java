/*
 * Adapts a MascotCapsule Graphics3D to the Sequencer callbacks so that 3D drawing is bracketed by
 * binding and releasing the target Graphics. Exceptions from flush and release are caught and
 * dropped, so a failed frame reports nothing to the caller.
 */
import com.mascotcapsule.micro3d.v3.Graphics3D;

import javax.microedition.lcdui.Graphics;

public final class Graphics3DRenderer extends Sequencer
{
    /**
     * Static and shared: each new instance replaces the context used by all instances.
     */
    public static Graphics3D graphics3D;

    public Graphics3DRenderer()
    {
        graphics3D = new Graphics3D();
    }

    public final void bindGraphics(Graphics graphics)
    {
        try
        {
            graphics3D.bind(graphics);
        } catch(Exception _ex)
        {
            // A failed bind is answered with a release of the same Graphics; an exception thrown
            // by this release is not caught.
            graphics3D.release(graphics);
        }
    }

    public final void flush()
    {
        try
        {
            graphics3D.flush();
        } catch(Exception _ex)
        {}
    }

    public final void releaseGraphics(Graphics graphics)
    {
        try
        {
            graphics3D.release(graphics);
        } catch(Exception _ex)
        {}
    }

    // The Sequencer steps: bind before the 3D drawing, release after it, flush in between.
    public final void paint(Graphics graphics)
    {
        bindGraphics(graphics);
    }

    public final void renderOverlay(Graphics graphics)
    {
        releaseGraphics(graphics);
    }

    public final void update()
    {
        flush();
    }
}
