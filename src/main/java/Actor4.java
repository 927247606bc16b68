/*
 * Base for actors that paint, update by elapsed time and reset; the active flag is static, so
 * setActive and every constructor set it for all actors, while each actor keeps its own offset.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Actor4 {
	protected static boolean active;
    protected int offset;

    public Actor4() {
        active = false;
    }

    public abstract void paint(Graphics g);

    public abstract void update(long dt);

    public abstract void reset();

    public static void setActive(boolean active) {
    	Actor4.active = active;
    }

    public final void setOffset(int value) {
        // Clamps to -4096..4096: 5000 stores 4096 and -9000 stores -4096; setSpeed stores through
        // the same clamp.
        this.offset = Math.max(Math.min(4096, value), -4096);
    }

    public final void setSpeed(int value) {
        setOffset(value);
    }
}
