/*
 * Background loop that, while running, logs a timestamp, flushes the canvas if one is set, and
 * sleeps 200 ms.
 */
import javax.microedition.lcdui.game.GameCanvas;

public class LoadingThread implements Runnable {
    /**
     * Volatile, so a stop() from another thread ends the loop after the current sleep.
     */
    private volatile boolean running = false;
    private GameCanvas canvas;
    private Thread thread;

    public final void setCanvas(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public void run() {
        while (this.running) {
            this.logStatus();

            if (this.canvas != null) {
                this.canvas.flushGraphics();
            }

            try {
                Thread.sleep(200L);
            } catch (Exception exc) {
                this.running = false;
            }
        }
    }

    public void logStatus() {
        System.out.println("loading thread ..." + System.currentTimeMillis());
    }

    public final void stop() {
        this.running = false;
    }

    /**
     * Each call starts a new thread, so two calls leave two loops sharing one flag.
     */
    public final void start() {
        this.running = true;
        (this.thread = new Thread(this)).start();
    }
}
