/*
 * Animates a black "Loading" screen with zero to three cycling dots on its own thread, redrawing
 * twice a second until stopped. attach must be called before start, because run draws through the
 * stored Graphics and reads the canvas size on every pass.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class ScreenManager implements Runnable
{
    public volatile boolean running;
    private GameCanvas canvas;
    private Graphics graphics;
    private Thread thread;
    private int dotCount;
    
    public ScreenManager() {
        running = false;
    }
    
    public final void attach(final GameCanvas gameCanvas, final Graphics graphics) {
        canvas = gameCanvas;
        this.graphics = graphics;
    }
    
    /**
     * Each pass clears the canvas, draws the text with the current dot count, advances the count
     * through 0 to 3 and flushes; an interrupted sleep also ends the loop.
     */
    public final void run() {
        while (running && thread == Thread.currentThread()) {
            final ScreenManager screenManager = this;
            graphics.setColor(0);
            screenManager.graphics.fillRect(0, 0, screenManager.canvas.getWidth(), screenManager.canvas.getHeight());
            String s = "Loading";
            for (int i = 0; i < screenManager.dotCount; ++i) {
                s = new StringBuffer().append(s).append(".").toString();
            }
            screenManager.graphics.setFont(Font.getFont(0, 0, 8));
            screenManager.graphics.setColor(255, 255, 255);
            screenManager.graphics.drawString(s, (screenManager.canvas.getWidth() >> 1) - 30, screenManager.canvas.getHeight() >> 1, 0);
            ++screenManager.dotCount;
            if (screenManager.dotCount > 3) {
                screenManager.dotCount = 0;
            }
            if (canvas != null) {
                canvas.flushGraphics();
            }
            try {
                Thread.sleep(500L);
            }
            catch (Exception ex) {
                running = false;
            }
        }
    }
    
    /**
     * This only clears the flag; the thread exits after its current sleep, so one more frame may
     * still be drawn.
     */
    public final void stop() {
        dotCount = 0;
        running = false;
    }
    
    public final void start() {
        dotCount = 0;
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    // the MIDlet's names for attach, start and stop
    public final void setScreen(final GameCanvas gameCanvas, final Graphics graphics) {
        attach(gameCanvas, graphics);
    }

    public final void clear() {
        start();
    }

    public final void flush() {
        stop();
    }
}
