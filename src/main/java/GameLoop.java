/*
 * Drives scene switching and per-frame updates for one canvas. setNextScene hands over a scene.
 * update swaps it in over two steps and starts it once its getPressedKey reports zero or less,
 * driving an optional LoadingScreen while it waits. Key events are buffered by synchronized
 * methods and delivered on the next running frame.
 */
import javax.microedition.lcdui.game.GameCanvas;

public final class GameLoop {
  private GameCanvas canvas;
  private Controller2 currentScene;
  private Controller2 nextScene;
  /**
   * The loop starts in the loading state with no scene, so update does nothing until setNextScene
   * is called.
   */
  private short state = 2;
  private int[] pressQueue;
  private int[] releaseQueue;
  private int releaseCount;
  private int pressCount;
  private LoadingScreen listener;
  public boolean running;

  private GameLoop(GameCanvas canvas, LoadingScreen listener) {
     this.canvas = canvas;
     this.listener = null;
     this.releaseQueue = new int[10];
     this.releaseCount = 0;
     this.pressQueue = new int[10];
     this.pressCount = 0;
     this.running = false;
  }

  public GameLoop(GameCanvas canvas) {
     this(canvas, null);
  }

  public final void setNextScene(Controller2 scene) {
     this.nextScene = scene;
     this.state = 1;
     if (this.nextScene != null) {
       // The incoming scene is cleared here, before it replaces the current scene on the next
       // update.
       this.nextScene.clearState();
    }

  }

  public final synchronized void queuePress(int key) {
     // Keys are accepted only while a scene is running. Each queue uses at most 9 of its 10 slots,
     // and further keys are dropped until a frame drains the queue.
     if(null != this.currentScene && this.state == 0 && this.pressCount < this.pressQueue.length-1)
      this.pressQueue[this.pressCount++] = key;

  }

  public final synchronized void queueRelease(int key) {
     if(null != this.currentScene && this.state == 0 && this.releaseCount < this.releaseQueue.length-1)
      this.releaseQueue[this.releaseCount++] = key;
  }

  // state 0: running, 1: switching scene, 2: loading the new scene
  public final void update() {
    switch(this.state) {
      case 0:
         if (this.currentScene == null) {
          break;
        }

         synchronized (this) {
         if (this.pressCount > 0) {
           for(int i = 0; i < this.pressCount; i++) {
             this.currentScene.pressKey(this.pressQueue[i]);
            }

           this.pressCount = 0;
        }

         // Releases stay queued while the scene is disabled, but presses are delivered either way.
         if (this.releaseCount > 0 && this.currentScene.isEnabled()) {
           for(int i = 0; i < this.releaseCount; i++) {
             this.currentScene.releaseKey(this.releaseQueue[i]);
            }

           this.releaseCount = 0;
        }
         }

         // A disabled scene falls through to the default case and gets no frame work.
         if (this.currentScene.isEnabled()) {
           this.currentScene.tick();
           this.currentScene.updateState();
           this.currentScene.paint();
           this.currentScene.flushFrame();
           return;
          }
       default:
        break;
      case 1:
         if (this.currentScene != null) {
           if (this.listener != null && !this.listener.isRunning()) {
             this.listener.start();
            }

           this.currentScene.onReset();
        }
         // the loading bar also runs while the first scene loads
         if (this.listener != null && !this.listener.isRunning()) {
           this.listener.start();
         }

         this.currentScene = this.nextScene;
         if (this.currentScene != null) {
           this.currentScene.onStart();
        }

         this.state = 2;
        break;
      case 2:
         if (this.currentScene != null) {
           // The value is passed to the listener every frame. The scene starts and input opens
           // only once it reaches zero or below.
           int remaining = this.currentScene.getPressedKey();
           if (this.listener != null) {
             this.listener.setDelay(remaining);
            }

           if (remaining <= 0) {
             if (this.listener != null) {
               this.listener.stop();
            }

             this.currentScene.start();
             this.state = 0;
          }
        }
    }

  }

  public final boolean isIdle() {
     return this.state == 0;
  }

  public final Controller2 getCurrentScene() {
     return this.currentScene;
  }

  /**
   * The listener receives this loop's canvas when attached; passing null detaches it.
   */
  public final void setListener(LoadingScreen listener) {
     this.listener = listener;
     if (this.listener != null) {
       this.listener.setCanvas(this.canvas);
    }
  }

  // Other names the canvas, the track loader and the menu pages call these under.
  public final boolean isFrameReady() {
     return this.isIdle();
  }

  public final Controller2 getState() {
     return this.getCurrentScene();
  }

  public final Controller2 getValue() {
     return this.getCurrentScene();
  }

  public final void onKeyPressed(int key) {
     this.queuePress(key);
  }

  public final void onKeyReleased(int key) {
     this.queueRelease(key);
  }

  public final void select(Controller2 scene) {
     this.setNextScene(scene);
  }

  public final void addScreen(LoadingScreen listener) {
     this.setListener(listener);
  }

  public final void addScreen(Controller2 scene) {
     this.setNextScene(scene);
  }
}
