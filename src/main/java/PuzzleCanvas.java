/*
 * Sets up a full-screen MIDP canvas: the constructor fills the shared Game fields and loads the
 * language strings, the sound manager, the game loop and the track. After that it routes frames
 * and key events to the GameLoop. Keys are ignored until construction finishes and while the
 * canvas is hidden. hideNotify pauses sound and the game state, while showNotify only turns input
 * back on.
 */
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public final class PuzzleCanvas extends GameCanvas {

    
	public PuzzleCanvas(MIDlet midlet2, Display display) {
		super(false);
		gameLoop = null;
		paused = false;
        midlet = midlet2;
        Game.display = display;
        Game.random = new Random();
        ready = false;

        setFullScreenMode(true);
        Game.canvasGraphics = getGraphics();
        Game.screenWidth = getWidth();
        Game.screenHeight = getHeight();
        
        Game.strings = new LanguageStrings();
        Game.strings.loadLanguage(StartState.langIndex);
        
        Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
        
        Game.soundManager = new SoundManager();
        Game.musicOn = false;
        Game.sfxOn = false;
        
        Game.midlet = midlet;
        MathUtil2.setScreenSize(getWidth(), getHeight());
        
        gameLoop = new GameLoop(this);
        Game.gameLoop = gameLoop;
        Game.activeScene = this;
        Game.shareAliases();

        TrackLoader.loadTrack(gameLoop);
        // ready is set last, so key events that arrive while the track loads are dropped.
        ready = true;
	}

	private GameLoop gameLoop;
	private MIDlet midlet;
	private boolean paused;

    private boolean ready;

    
	public final synchronized boolean renderFrame() {
		gameLoop.update();
        // When the loop reports no finished frame, the screen is not flushed. Instead, free memory
        // is printed and a garbage collection is requested before returning false.
        if (gameLoop.isFrameReady()) {
            flushGraphics();
            return true;
        }
        System.out.println(new StringBuffer().append("RMP:").append(Runtime.getRuntime().freeMemory()).toString());
        System.gc();
        return false;
    }

	public final void onRestart() {
        gameLoop.getState().reset();
        
        if (Game.soundManager != null) {
            Game.soundManager.stopAll();
            Game.soundManager.release();
        }
	}

	/**
	 * Empty, but synchronized on the same monitor as renderFrame, so a call waits for any frame in
	 * progress to finish.
	 */
	public final synchronized void syncFrame() {
	}

	public final void keyPressed(int key) {
        if (!paused && ready) {
            Game.gameLoop.onKeyPressed(key);
        }
	}

    public final void keyRepeated(int key) {
    }

	public final void hideNotify() {
		paused = true;
        Game.appPaused = true;
        // Sound is paused only when music or sound effects are on.
        if (Game.soundManager != null && (Game.sfxOn || Game.musicOn)) {
            Game.soundManager.pause();
        }
        if (Game.gameLoop != null && Game.gameLoop.getState() != null) {
            Game.gameLoop.getState().pause();
        }
	}

    // The names JukeBoxMIDlet calls: one frame, the idle hook, and release when leaving the game.
    public final boolean update() {
        return renderFrame();
    }

    public final void onIdle() {
        syncFrame();
    }

    public final void release() {
        onRestart();
    }

    /** Shown again after hideNotify: keys are taken again (the game stays in its pause menu). */
    public final void showNotify() {
        paused = false;
    }

    public final void keyReleased(int key) {
        // While paused, no key release reaches the game loop, whichever key it is.
        if (paused) {
            if (key == 53 || key == -5) {
                return;
            }
        } else if (ready) {
            gameLoop.onKeyReleased(key);
        }
    }
}
