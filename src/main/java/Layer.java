/*
 * Abstract layer with paint, a timed update and reset, and an offset clamped to -4096..4096; one
 * static enabled flag is shared by all layers, and each constructor clears it.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Layer
{
    protected static boolean enabled;
    protected int offset;
    
    public Layer()
    {
        enabled = false;
    }
    
    public abstract void paint(Graphics g);
    
    public abstract void update(long dt);
    
    public abstract void reset();
    
    public static void setEnabled(boolean flag)
    {
        enabled = flag;
    }
    
    public final void setOffset(int val)
    {
        offset = Math.max(Math.min(4096, val), -4096);
    }
}
