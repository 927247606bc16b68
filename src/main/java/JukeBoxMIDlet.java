/*
 * Runs a menu canvas and four games on one MIDP display, all driven by an external controller
 * whose button, joystick and battery events arrive through a listener hub. The gameState field
 * picks which canvas type the single canvas field holds: 0 is the JukeBoxCanvas menu, and
 * startGame(n) tears down the current canvas and installs game n as state n + 1. One worker thread
 * from createThread steps, flushes and idles the active canvas in a loop until destroyApp sets
 * exiting. Input callbacks turn stick and button events into key codes or flag bits for the active
 * state, and drop events while canvasReady is false, which quit uses to hand the menu rebuild to
 * that thread.
 */
import com.nokia.mid.ui.DeviceControl;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public class JukeBoxMIDlet extends MIDlet implements MessageTarget, Runnable {

   /**
    * 0 while the menu canvas is active; 1 to 4 while game 0 to 3 from startGame runs, so gameState
    * - 1 is the game index. Every switch below casts canvas to the type that belongs to this
    * value.
    */
   private int gameState;
   private GameCanvas canvas;
   private Display display;
   /**
    * Delivers controller events to this object; the constructor registers it for buttons, joystick
    * and battery.
    */
   private ListenerHub dataStore;
   public ScreenManager3 controllerUi;
   /**
    * Read by run(): while true the frame step is skipped, but the sleep and idle step still run.
    */
   public static boolean paused = false;
   /**
    * Set only by destroyApp, and ends the run() loop.
    */
   private static boolean exiting = false;
   public boolean goToPauseFlag = false;
   public boolean goToResumeFlag = false;
   private Thread gameThread;
   private ScreenManager screenManager;
   /**
    * False from quit leaving a game until run() has rebuilt the menu; the input handlers return
    * early meanwhile.
    */
   private boolean canvasReady;
   // Joystick directions currently held: right, left, up, down
   private static boolean[] keyStates = {
      false, false, false, false
   };

   /**
    * Builds the menu canvas first so it can load its intro images, then wires the controller hub
    * to this object. Any exception is printed and swallowed, so fields assigned after the failing
    * step stay null.
    */
   public JukeBoxMIDlet() {
      gameState = 0;
      new Vector();

      try {
         this.display = Display.getDisplay(this);
         this.canvas = new JukeBoxCanvas(this);
         ((JukeBoxCanvas)this.canvas).loadIntroImages();
         this.canvasReady = true;
         this.screenManager = new ScreenManager();
         this.dataStore = new ListenerHub(1);
         this.controllerUi = new ScreenManager3(this.dataStore, this);
         this.dataStore.addButtonListener(this);
         this.dataStore.addJoystickListener(this);
         this.dataStore.addBatteryListener(this);
      } catch (Exception e) {
         System.out.println("Exception im MIDlet= ");
         e.printStackTrace();
      }

   }

   /**
    * Clears paused so run() resumes frame steps, and hands the current canvas to the controller
    * UI's showBack.
    */
   public void startApp() {
      paused = false;
      this.controllerUi.showBack(this.canvas);
   }

   public void pauseApp() {
      paused = true;
   }

   /**
    * Teardown matches the state's canvas type, as in startGame and quit; state 2 uses GameScreen's
    * static shutdown rather than the instance. Setting exiting makes run() return after its
    * current pass, and an IOException from stopping the hub is ignored so notifyDestroyed is still
    * reached.
    */
   public void destroyApp(boolean unconditional) {
      if(this.canvas != null) {
         switch(this.gameState) {
            case 0:
               ((JukeBoxCanvas)this.canvas).release();
               break;
            case 1:
               ((Input)this.canvas).release();
               break;
            case 2:
               GameScreen.shutdown();
               break;
            case 3:
               ((GameScreen2)this.canvas).resumeGame();
               break;
            case 4:
               ((PuzzleCanvas)this.canvas).release();
         }
      }

      if(this.dataStore.isRunning()) {
         try {
            this.dataStore.stop();
         } catch (IOException ignored) {
            ;
         }
      }

      paused = true;
      exiting = true;
      System.gc();
      this.notifyDestroyed();
   }

   /**
    * Starts the loop thread at most once; gameThread is never cleared, so a thread that ended
    * through exiting or an exception is not restarted by later calls.
    */
   public void createThread() {
      if(this.gameThread == null) {
         this.gameThread = new Thread(this);
         this.gameThread.start();
      }

   }

   /**
    * Each pass rebuilds the menu if a game was quit, runs the active canvas's frame step, flushes
    * the screen manager if that step asked for it, sleeps, then runs the idle step. Only the frame
    * step is gated on paused.
    */
   public void run() {
      try {
         while(true) {
            while(!exiting) {
               // Sets the lights to level 100 on every pass through the Nokia DeviceControl API.
               DeviceControl.setLights(0, 100);
               // Returning from a game: rebuild or reset the menu canvas
               if(!this.canvasReady) {
                  // Takes two passes after quit: the first creates and shows a fresh menu canvas
                  // while canvasReady stays false, the second finds canvas set, calls setChapter
                  // with the game index and returns to state 0. For example, quitting state 3
                  // gives setChapter(2, 0).
                  if(this.canvas == null) {
                     this.canvas = new JukeBoxCanvas(this);
                     this.display.setCurrent(this.canvas);
                  } else {
                     ((JukeBoxCanvas)this.canvas).setChapter(this.gameState - 1, 0);
                     this.gameState = 0;
                     this.canvasReady = true;
                  }
               }

               // States 2 to 4 report whether to flush; state 1 always flushes and the menu never
               // does.
               boolean needsFlush = false;
               if(!paused && this.canvasReady) {
                  switch(this.gameState) {
                     case 0:
                        ((JukeBoxCanvas)this.canvas).renderFrame();
                        break;
                     case 1:
                        ((Input)this.canvas).update();
                        needsFlush = true;
                        break;
                     case 2:
                        needsFlush = ((GameScreen)this.canvas).tick();
                        break;
                     case 3:
                        needsFlush = ((GameScreen2)this.canvas).renderFrame();
                        break;
                     case 4:
                        needsFlush = ((PuzzleCanvas)this.canvas).update();
                  }
               }

               // Skipped whenever the screen manager is not running, even if the frame step asked
               // for a flush.
               if(needsFlush && this.screenManager.running) {
                  this.screenManager.flush();
               }

               // 2 ms between passes while the canvas is on screen, 500 ms when it is hidden or
               // null.
               try {
                  if(this.canvas != null && this.canvas.isShown()) {
                     Thread.sleep(2L);
                  } else {
                     Thread.sleep(500L);
                  }
               } catch (InterruptedException ignored) {
                  ;
               }

               // State 3 calls tick here after renderFrame in the frame step, and its result is
               // discarded.
               if(this.canvasReady) {
                  switch(this.gameState) {
                     case 0:
                        ((JukeBoxCanvas)this.canvas).idle();
                        break;
                     case 1:
                        ((Input)this.canvas).onIdle();
                        break;
                     case 2:
                        ((GameScreen)this.canvas).onIdle();
                        break;
                     case 3:
                        ((GameScreen2)this.canvas).tick();
                        break;
                     case 4:
                        ((PuzzleCanvas)this.canvas).onIdle();
                  }
               }
            }

            // Reached once exiting is set; an exception anywhere in the loop also ends the thread
            // after its stack trace is printed.
            return;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Tears down the current canvas, points the screen manager at the menu canvas's graphics and
    * clears it, then builds the chosen game canvas with sound taken from Flags.musicEnabled. The
    * new state is game + 1; an index outside 0 to 3 leaves gameState and canvas unchanged, and
    * that canvas is set current again.
    */
   public void startGame(int game) {
      if(this.canvas != null) {
         switch(this.gameState) {
            case 0:
               ((JukeBoxCanvas)this.canvas).release();
               break;
            case 1:
               ((Input)this.canvas).release();
               break;
            case 2:
               GameScreen.shutdown();
               break;
            case 3:
               ((GameScreen2)this.canvas).resumeGame();
               break;
            case 4:
               ((PuzzleCanvas)this.canvas).release();
         }
      }

      System.gc();
      // Casts canvas to JukeBoxCanvas, so this step expects the menu state on entry.
      this.screenManager.setScreen(this.canvas, ((JukeBoxCanvas)this.canvas).graphics);
      this.screenManager.clear();
      switch(game) {
         case 0:
            Globals.debugMode = Flags.musicEnabled;
            this.canvas = new Input(this, Display.getDisplay(this));
            this.screenManager.setScreen(this.canvas, Globals.graphics);
            Globals.canvas = this.canvas;
            this.gameState = 1;
            break;
         case 1:
            GameConfig.soundEnabled = Flags.musicEnabled;
            this.canvas = new GameScreen(this, Display.getDisplay(this));
            this.screenManager.stop(); // game 1 paints its own loading spinner
            this.gameState = 2;
            break;
         case 2:
            GameConstants.soundEnabled = Flags.musicEnabled;
            this.canvas = new GameScreen2(this, Display.getDisplay(this));
            this.screenManager.setScreen(this.canvas, GameConstants.backBuffer);
            this.gameState = 3;
            break;
         case 3:
            // Volume is 70 with music on and 0 with it off.
            Game.volume = Flags.musicEnabled?70:0;
            this.canvas = new PuzzleCanvas(this, Display.getDisplay(this));
            this.screenManager.setScreen(this.canvas, Game.hud);
            this.gameState = 4;
      }

      if(this.canvas != null) {
         this.display.setCurrent(this.canvas);
      } else {
         this.destroyApp(false);
      }

   }

   /**
    * From the menu, quitting exits the MIDlet; from a game, it releases the game and clears
    * canvasReady and canvas so run() rebuilds the menu, with gameState kept for setChapter until
    * then.
    */
   public void quit() {
      if(this.canvas != null) {
         switch(this.gameState) {
            case 0:
               ((JukeBoxCanvas)this.canvas).release();
               break;
            case 1:
               ((Input)this.canvas).release();
               break;
            case 2:
               GameScreen.shutdown();
               break;
            case 3:
               ((GameScreen2)this.canvas).resumeGame();
               break;
            case 4:
               ((PuzzleCanvas)this.canvas).release();
         }
      }

      if(this.gameState == 0) {
         this.destroyApp(false);
      } else {
         // Leave the game; run() brings back the menu
         this.canvasReady = false;
         this.canvas = null;
      }

      System.gc();
   }

   /**
    * The stick is read on a -100 to 100 scale with a dead zone of ±40: beyond it a direction
    * counts as pushed, inside it both directions on that axis are released. Exactly ±40 matches no
    * test, so nothing changes. keyStates is static and not reset between games.
    */
   public void joystickMoved(JoystickEvent event) {
      if(!this.canvasReady) {
         return;
      }
      int x = event.getX(-100, 100);
      int y = event.getY(-100, 100);
      switch(this.gameState) {
         case 0:
            // Sends each press once: keyStates[0] blocks repeats until the stick returns to the
            // dead zone. Moving from x = 50 straight to x = -50 presses left while right stays
            // flagged as held.
            if(x > 40 && !keyStates[0]) {
               keyStates[0] = true;
               ((JukeBoxCanvas)this.canvas).keyPressed(-4);
            }

            // The menu and state 2 send both release codes on every dead-zone event, whether or
            // not a key was pressed.
            if(x > -40 && x < 40) {
               keyStates[0] = false;
               keyStates[1] = false;
               ((JukeBoxCanvas)this.canvas).keyReleased(-4);
               ((JukeBoxCanvas)this.canvas).keyReleased(-3);
            }

            if(x < -40 && !keyStates[1]) {
               keyStates[1] = true;
               ((JukeBoxCanvas)this.canvas).keyPressed(-3);
            }

            if(y > 40 && !keyStates[3]) {
               keyStates[3] = true;
               ((JukeBoxCanvas)this.canvas).keyPressed(-2);
            }

            if(y > -40 && y < 40) {
               keyStates[2] = false;
               keyStates[3] = false;
               ((JukeBoxCanvas)this.canvas).keyReleased(-1);
               ((JukeBoxCanvas)this.canvas).keyReleased(-2);
            }

            if(y < -40 && !keyStates[2]) {
               keyStates[2] = true;
               ((JukeBoxCanvas)this.canvas).keyPressed(-1);
            }
            break;
         // Input is analog: each axis sets a direction bit and a stick value of coordinate / 100,
         // e.g. x = 75 sets bit 32 and stickX 0.75; left sets bit 4, down bit 64, up bit 2. These
         // are set again on every event, not edge-triggered.
         case 1:
            if(x > 40) {
               ((Input)this.canvas).flags |= 32;
               ((Input)this.canvas).stickX = (float)x / 100.0F;
            }

            if(x > -40 && x < 40) {
               ((Input)this.canvas).flags &= -33;
               ((Input)this.canvas).flags &= -5;
               ((Input)this.canvas).stickX = 0.0F;
            }

            if(x < -40) {
               ((Input)this.canvas).flags |= 4;
               ((Input)this.canvas).stickX = (float)x / 100.0F;
            }

            if(y > 40) {
               ((Input)this.canvas).flags |= 64;
               ((Input)this.canvas).stickY = (float)y / 100.0F;
            }

            if(y > -40 && y < 40) {
               ((Input)this.canvas).flags &= -3;
               ((Input)this.canvas).flags &= -65;
               ((Input)this.canvas).stickY = 0.0F;
            }

            if(y < -40) {
               ((Input)this.canvas).flags |= 2;
               ((Input)this.canvas).stickY = (float)y / 100.0F;
            }
            break;
         // Same edge-triggered mapping as the menu, sent to the static GameConfig.inputHandler
         // instead of the canvas.
         case 2:
            if(x > 40 && !keyStates[0]) {
               keyStates[0] = true;
               GameConfig.inputHandler.keyPressed(-4);
            }

            if(x > -40 && x < 40) {
               keyStates[0] = false;
               keyStates[1] = false;
               GameConfig.inputHandler.keyReleased(-4);
               GameConfig.inputHandler.keyReleased(-3);
            }

            if(x < -40 && !keyStates[1]) {
               keyStates[1] = true;
               GameConfig.inputHandler.keyPressed(-3);
            }

            if(y > 40 && !keyStates[3]) {
               keyStates[3] = true;
               GameConfig.inputHandler.keyPressed(-2);
            }

            if(y > -40 && y < 40) {
               keyStates[2] = false;
               keyStates[3] = false;
               GameConfig.inputHandler.keyReleased(-1);
               GameConfig.inputHandler.keyReleased(-2);
            }

            if(y < -40 && !keyStates[2]) {
               keyStates[2] = true;
               GameConfig.inputHandler.keyPressed(-1);
            }
            break;
         case 3:
            if(x > 40 && !keyStates[0]) {
               keyStates[0] = true;
               GameConstants.stage.keyPressed(-4);
            }

            // States 3 and 4 release only keys flagged as held, so a centered stick sends each
            // release once.
            if(x > -40 && x < 40) {
               if(keyStates[0]) {
                  keyStates[0] = false;
                  GameConstants.stage.keyReleased(-4);
               }

               if(keyStates[1]) {
                  keyStates[1] = false;
                  GameConstants.stage.keyReleased(-3);
               }
            }

            if(x < -40 && !keyStates[1]) {
               keyStates[1] = true;
               GameConstants.stage.keyPressed(-3);
            }

            if(y > 40 && !keyStates[3]) {
               keyStates[3] = true;
               GameConstants.stage.keyPressed(-2);
            }

            if(y > -40 && y < 40) {
               if(keyStates[2]) {
                  keyStates[2] = false;
                  GameConstants.stage.keyReleased(-1);
               }

               if(keyStates[3]) {
                  keyStates[3] = false;
                  GameConstants.stage.keyReleased(-2);
               }
            }

            if(y < -40 && !keyStates[2]) {
               keyStates[2] = true;
               GameConstants.stage.keyPressed(-1);
            }
            break;
         // Same mapping as state 3, routed to Game.activeScene.
         case 4:
            if(x > 40 && !keyStates[0]) {
               keyStates[0] = true;
               Game.activeScene.keyPressed(-4);
            }

            if(x > -40 && x < 40) {
               if(keyStates[0]) {
                  keyStates[0] = false;
                  Game.activeScene.keyReleased(-4);
               }

               if(keyStates[1]) {
                  keyStates[1] = false;
                  Game.activeScene.keyReleased(-3);
               }
            }

            if(x < -40 && !keyStates[1]) {
               keyStates[1] = true;
               Game.activeScene.keyPressed(-3);
            }

            if(y > 40 && !keyStates[3]) {
               keyStates[3] = true;
               Game.activeScene.keyPressed(-2);
            }

            if(y > -40 && y < 40) {
               if(keyStates[2]) {
                  keyStates[2] = false;
                  Game.activeScene.keyReleased(-1);
               }

               if(keyStates[3]) {
                  keyStates[3] = false;
                  Game.activeScene.keyReleased(-2);
               }
            }

            if(y < -40 && !keyStates[2]) {
               keyStates[2] = true;
               Game.activeScene.keyPressed(-1);
            }
      }

   }

   public void connected(BaseItem item) {
   }

   /**
    * On controller disconnect, and only while the canvas is visible, passes it to the controller
    * UI's showForward.
    */
   public void disconnected(BaseItem item) {
      if(this.canvas != null && this.canvas.isShown()) {
         this.controllerUi.showForward(this.canvas);
      }

   }

   public void batteryUpdate(BatteryEvent event) {
   }

   /**
    * Buttons 5 to 8 map to key codes for the active state; other indices are ignored. Buttons 5
    * and 6 share code -5 in every state but 1.
    */
   public void buttonPressed(ResourceRef event) {
      if(!this.canvasReady) {
         return;
      }
      int button = event.getIndex();
      switch(this.gameState) {
         case 0:
            switch(button) {
               case 5:
               case 6:
                  ((JukeBoxCanvas)this.canvas).keyPressed(-5);
                  return;
               case 7:
                  ((JukeBoxCanvas)this.canvas).keyPressed(-20);
                  return;
               case 8:
                  ((JukeBoxCanvas)this.canvas).keyPressed(-7);
                  return;
               default:
                  return;
            }
         // Input takes buttons as flag bits: 5 sets 0x100, 6 sets 0x10000, 7 sets 0x8000 and 8
         // sets 0x40000.
         case 1:
            switch(button) {
               case 5:
                  ((Input)this.canvas).flags |= 0x100;
                  return;
               case 6:
                  ((Input)this.canvas).flags |= 0x10000;
                  // Button 6 also acts as button 5 (bit 0x100) when an audio player exists and its
                  // current item is not a GameScene.
                  if(Globals.audioPlayer != null && !(Globals.audioPlayer.getCurrent() instanceof GameScene)) {
                     ((Input)this.canvas).flags |= 0x100;
                  }
                  return;
               case 7:
                  ((Input)this.canvas).flags |= 0x8000;
                  return;
               case 8:
                  ((Input)this.canvas).flags |= 0x40000;
                  return;
               default:
                  return;
            }
         case 2:
            switch(button) {
               case 5:
               case 6:
                  GameConfig.inputHandler.keyPressed(-5);
                  return;
               case 7:
                  GameConfig.inputHandler.keyPressed(-20);
                  return;
               case 8:
                  GameConfig.inputHandler.keyPressed(-7);
                  return;
               default:
                  return;
            }
         case 3:
            switch(button) {
               case 5:
               case 6:
                  GameConstants.stage.keyPressed(-5);
                  return;
               case 7:
                  GameConstants.stage.keyPressed(-20);
                  return;
               case 8:
                  GameConstants.stage.keyPressed(-7);
                  return;
               default:
                  return;
            }
         case 4:
            switch(button) {
               case 5:
               case 6:
                  Game.activeScene.keyPressed(-5);
                  return;
               case 7:
                  Game.activeScene.keyPressed(-20);
                  return;
               case 8:
                  Game.activeScene.keyPressed(-7);
            }
      }

   }

   public void setMessage(String message) {
   }

   /**
    * Mirrors buttonPressed; outside state 1, button 7 has no release mapping, so code -20 is only
    * ever pressed.
    */
   public void buttonReleased(ResourceRef event) {
      if(!this.canvasReady) {
         return;
      }
      int button = event.getIndex();
      switch(this.gameState) {
         case 0:
            switch(button) {
               case 5:
               case 6:
                  ((JukeBoxCanvas)this.canvas).keyReleased(-5);
                  return;
               case 8:
                  ((JukeBoxCanvas)this.canvas).keyReleased(-7);
                  return;
               default:
                  return;
            }
         case 1:
            switch(button) {
               case 5:
                  ((Input)this.canvas).flags &= ~0x100;
                  return;
               case 6:
                  ((Input)this.canvas).flags &= ~0x10000;
                  // The check is made again at release time, so bit 0x100 is cleared only if the
                  // audio player still reports a non-GameScene item.
                  if(Globals.audioPlayer != null && !(Globals.audioPlayer.getCurrent() instanceof GameScene)) {
                     ((Input)this.canvas).flags &= ~0x100;
                  }
                  return;
               case 7:
                  ((Input)this.canvas).flags &= ~0x8000;
                  return;
               case 8:
                  ((Input)this.canvas).flags &= ~0x40000;
                  return;
               default:
                  return;
            }
         case 2:
            switch(button) {
               case 5:
               case 6:
                  GameConfig.inputHandler.keyReleased(-5);
                  return;
               case 8:
                  GameConfig.inputHandler.keyReleased(-7);
                  return;
               default:
                  return;
            }
         case 3:
            switch(button) {
               case 5:
               case 6:
                  GameConstants.stage.keyReleased(-5);
                  return;
               case 8:
                  GameConstants.stage.keyReleased(-7);
                  return;
               default:
                  return;
            }
         case 4:
            switch(button) {
               case 5:
               case 6:
                  Game.activeScene.keyReleased(-5);
                  return;
               case 8:
                  Game.activeScene.keyReleased(-7);
                  return;
               default:
                  return;
            }
         default:
      }
   }

   public void buttonRepeated(ResourceRef event) {
   }
}
