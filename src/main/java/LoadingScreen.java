/*
 * Animates a loading screen on its own thread: start launches run, which redraws a text label and
 * a three-segment bar every half second and flushes the canvas when one has been set. The loop
 * continues until stop clears running or Game.quit becomes true. drawLoading draws through
 * Game.graphics and advances a frame counter that moves the filled block from one segment to the
 * next.
 */
import javax.microedition.lcdui.game.GameCanvas;

public class LoadingScreen implements Runnable {
    private volatile boolean running = false;
    private GameCanvas canvas;
    private Thread thread;
    private int frame = 0;
    protected int delay;

    public final void setCanvas(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public void run() {
        // running is volatile, so a stop call from another thread is seen at the next check.
        while (this.running && !Game.quit) {
            this.drawLoading();

            if (this.canvas != null) this.canvas.flushGraphics();

            try {
                Thread.sleep(500L);
            } catch (Exception e) {
                // Any exception during the sleep, such as an interrupt, ends the animation loop.
                this.running = false;
            }
        }
    }

    public void drawLoading() {
        Game.graphics.setColor(0); // Loading background colour
        Game.graphics.fillRect(0, 0, Game.width, Game.height);

        TextRenderer.drawText(LanguageStrings.getString(41), Game.width / 2 - TextRenderer.getTextWidth(LanguageStrings.getString(41)) / 2, Game.height / 2 - TextRenderer.getCurrentLabelHeight() / 2 - 10, 0);

        Game.graphics.setColor(0xFF2B2B2B); // Loading bar background
        Game.graphics.fillRect(Game.width / 2 - 30, Game.height / 2 - 4, 60, 9);
        Game.graphics.setColor(0xFFEC7A); // Loading bar segments

        for (int i = 0; i < 3; ++i) Game.graphics.drawRect(Game.width / 2 - 30 + 1 + i * 19, Game.height / 2 - 3, 19, 6);
        // Fills the inside of the segment for the current frame; for example, frame 1 starts at
        // width/2 - 30 + 3 + 19 = width/2 - 8.
        Game.graphics.fillRect(Game.width / 2 - 30 + 3 + 19 * this.frame, Game.height / 2 - 1, 16, 3);

        this.frame++;
        // Keeps frame cycling through 0, 1, 2.
        if (this.frame > 2) this.frame = 0;
    }

    public final void stop() {
        this.delay = 100;
        this.running = false;
    }

    public final void start() {
        this.running = true;
        this.thread = new Thread(this); // Animate on a separate thread
        this.thread.start();
    }

    public final boolean isRunning() {
        return this.running;
    }

    public final void setDelay(int delay) {
        this.delay = delay;
    }
}
