/*
 * Scene manager of the boat race canvas. setScreen hands over a scene. update swaps it in over two
 * steps, lets it load step by step and starts it once load reports zero or less. Key events are
 * buffered by synchronized methods and delivered on the next running frame.
 */
import javax.microedition.lcdui.game.GameCanvas;

public final class LevelData2 {
  private GameCanvas canvas;
  private Opponent2 currentScene;
  private Opponent2 nextScene;
  /** 0: running, 1: switching scene, 2: loading the new scene. Starts loading with no scene. */
  private short state = 2;
  private int[] pressQueue;
  private int[] releaseQueue;
  private int releaseCount;
  private int pressCount;

  public LevelData2(GameCanvas canvas) {
    this.canvas = canvas;
    this.releaseQueue = new int[10];
    this.releaseCount = 0;
    this.pressQueue = new int[10];
    this.pressCount = 0;
  }

  public final void setScreen(Opponent2 scene) {
    this.nextScene = scene;
    this.state = 1;
    if (this.nextScene != null) {
      this.nextScene.clearState();
    }
  }

  public final synchronized void keyPressed(int key) {
    // Keys are accepted only while a scene is running; each queue keeps at most 9 keys per frame.
    if (this.currentScene != null && this.state == 0 && this.pressCount < this.pressQueue.length - 1)
      this.pressQueue[this.pressCount++] = key;
  }

  public final synchronized void keyReleased(int key) {
    if (this.currentScene != null && this.state == 0 && this.releaseCount < this.releaseQueue.length - 1)
      this.releaseQueue[this.releaseCount++] = key;
  }

  public final void update() {
    switch (this.state) {
      case 0:
        if (this.currentScene == null) {
          break;
        }
        synchronized (this) {
          for (int i = 0; i < this.pressCount && this.currentScene != null; i++) {
            this.currentScene.applyKey(this.pressQueue[i]);
          }
          this.pressCount = 0;
          for (int i = 0; i < this.releaseCount && this.currentScene != null; i++) {
            this.currentScene.releaseKey(this.releaseQueue[i]);
          }
          this.releaseCount = 0;
        }
        // A key or the scene's own update may end the game (quit releases the scene); the frame
        // then stops there.
        if (this.currentScene == null) break;
        this.currentScene.tick();
        this.currentScene.update();
        if (this.currentScene == null) break;
        this.currentScene.paint();
        this.currentScene.paintOverlay();
        break;
      case 1:
        if (this.currentScene != null) {
          this.currentScene.release();
        }
        this.currentScene = this.nextScene;
        if (this.currentScene != null) {
          this.currentScene.clearState();
        }
        this.state = 2;
        break;
      case 2:
        if (this.currentScene != null && this.currentScene.load() <= 0) {
          this.currentScene.start();
          this.state = 0;
        }
        break;
      default:
        break;
    }
  }

  /** Releases the current scene; nothing runs until another scene is set. */
  public final void release() {
    if (this.currentScene != null) {
      this.currentScene.release();
    }
    this.currentScene = null;
    this.nextScene = null;
    this.state = 2;
  }

  public final boolean isFrameReady() {
    return this.state == 0;
  }

  public final Opponent2 getScene() {
    return this.currentScene;
  }
}
