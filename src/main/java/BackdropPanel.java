/*
 * Builds one solid, alpha-enabled image the size of the box clipped to the screen and blits it at
 * the box's corner; paint and render draw the same image, and release drops it until setBounds
 * runs again.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;

import javax.microedition.lcdui.Image;

/**
 * Translucent box behind the mission messages and the loot panel: one ARGB colour over a
 * rectangle of the screen, rebuilt by setBounds and drawn on Globals.graphics.
 */
public final class BackdropPanel {
    private final int argb;
    private final int screenWidth;
    private final int screenHeight;
    private int x;
    private int y;
    private Image image;

    public BackdropPanel(int argb, int x, int y, int width, int height, int screenWidth, int screenHeight) {
        this.argb = argb;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        setBounds(x, y, width, height);
    }

    public final void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        // Clips the box to the screen's right and bottom edges: on a 240-wide screen, x 200 with
        // width 100 gives width 40, and x 250 gives -10, so no image is built.
        width = Math.min(width, screenWidth - x);
        height = Math.min(height, screenHeight - y);
        if (width <= 0 || height <= 0) {
            // With no image, paint draws nothing until a later setBounds gives a visible size.
            image = null;
            return;
        }
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; ++i) {
            pixels[i] = argb;
        }
        // Every pixel holds the same colour, and the true flag keeps its alpha, so the box is
        // see-through.
        image = Image.createRGBImage(pixels, width, height, true);
    }

    public final void paint(Graphics3D graphics3D, Effect3D effect3D) {
        if (image != null) {
            Globals.graphics.drawImage(image, x, y, 0);
        }
    }

    public final void release() {
        image = null;
    }

    public final void render(Graphics3D graphics3D, Effect3D effect3D) {
        paint(graphics3D, effect3D);
    }
}
