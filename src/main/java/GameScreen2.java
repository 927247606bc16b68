/*
 * Sets up the shared game globals, builds the level view and forwards frames and key input to it
 * on a full-screen canvas. The constructor fills GameConstants with the display, a random source,
 * the back buffer, the screen size, the loaded strings, the game state, the MIDlet and the stage
 * before it marks the screen started. renderFrame updates the view and flushes graphics only when
 * a frame is ready; otherwise it logs free memory and requests garbage collection. hideNotify and
 * showNotify toggle a paused flag that gates key handling, and suspend or resume the scene.
 */
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public final class GameScreen2 extends GameCanvas
{
    private LevelData2 view = null;
    private MIDlet midlet;
    private boolean started;
    private boolean paused = false;
    public GameScreen2(MIDlet midlet_, final Display display) {
      super(false);
      this.midlet = midlet_;
      GameConstants.display = display;
      GameConstants.random = new Random();
      this.started = false;
      this.setFullScreenMode(true);

      GameConstants.backBuffer = this.getGraphics();
      GameConstants.scrollX = this.getWidth();
      GameConstants.scrollY = this.getHeight();

      GameConstants.menu = new Strings();
      GameConstants.menu.loadStrings(StartState.langIndex);

      Font.getFont(32, 1, 8);

      final GameState gameState = new GameState();
      GameConstants.gameState = gameState;

      GameConstants.midlet = this.midlet;

      Resources.setScreenSize(this.getWidth(), this.getHeight());
      view = new LevelData2(this);

      GameConstants.stage = view;
      AssetPaths.initGame(view);
      // Set last so that key events arriving while the view is still being built are ignored.
      this.started = true;
    }

    public final synchronized boolean renderFrame()
    {
        view.update();
        if(view.isFrameReady())
        {
            this.flushGraphics();
            return true;
        }
        System.out.println("PBC:"+Runtime.getRuntime().freeMemory());
        System.gc();
        return false;
    }

    public final void resumeGame() {
      // The view is released first, then the shared game state, if present, is stopped and
      // released.
      view.release();

      if (GameConstants.gameState != null) {
        GameConstants.gameState.stopAll();
        GameConstants.gameState.release();
      }
    }

    public final synchronized void tick() {
  }

    public final void keyPressed(int keyCode) {
      // Presses reach the stage only after construction and while the canvas is visible.
      if(!paused && started) {
        GameConstants.stage.keyPressed(keyCode);
  }
    }
    public final void keyRepeated(int keyCode) {
  }

    public final void hideNotify() {
        GameScreen2 s = this;
        paused = true;
        // the race scene is suspended (state bit 2) until the canvas is shown again
        if (view != null && view.getScene() != null) {
            view.getScene().setState(2L, 0L);
        }
        // Sounds are paused only when sound is enabled.
        if (GameConstants.gameState != null && GameConstants.soundEnabled) {
            GameConstants.gameState.pauseAll();
        }
    }
    public final void showNotify() {
        paused = false;
        // resuming restarts the scene's clock and, with sound on, its music
        if (view != null && view.getScene() != null && (view.getScene().getState() & 2L) != 0L) {
            view.getScene().setState(0L, 2L);
        }
    }
    public final void keyReleased(final int keyCode) {
      if (paused) {
        if (keyCode == 53 || keyCode == -5) {
          return;
        }
      } else if (started) {
        view.keyReleased(keyCode);
  }
}
}
