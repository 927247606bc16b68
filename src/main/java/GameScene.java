/*
 * Runs one race session as a per-frame state machine. onEnter builds the stage, vehicle, chase
 * camera, HUD and menus and starts the clock. setMode is then called each frame with a key
 * bitmask: it advances the timers, handles pause, finish and failure, draws the 3D pass and the 2D
 * overlay, and finally applies driving and camera input. A shared inputCooldown timer debounces
 * the menu, view and action keys, and phaseTime paces the finish and time-limit checks. render()
 * releases everything and clears running, after which setMode does nothing until onEnter runs
 * again.
 */
import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * Runs one race session: sets up the {@link BattleStage}, the player vehicle, the camera and the
 * HUD; handles input, pausing and the win/fail state; and renders the 3D pass plus the 2D
 * overlay.
 */
public final class GameScene extends Scene2 {
   private CameraBase camera;
   private int timeLimit;
   private long now;
   private long lastFrameTime;
   private long frameDelta;
   private long inputCooldown;
   private long elapsedTime;
   private long phaseTime;
   private String message = "";
   private Vector3D lightDirection = new Vector3D();
   private int engineSpeed;
   private int viewMode;
   private PlayerShip vehicle;
   private Hud hud;
   private ScoreKeeper scoreKeeper;
   private boolean running;
   private boolean autoDrive;
   private boolean paused;
   private boolean slowMotion;
   private boolean hasSpecialMode;
   private EquipmentPanel effects;
   private BattleStage stage;
   private CameraPresets specialMode;
   private MainMenu pauseMenu;
   private boolean finished;
   private boolean failed;
   private boolean bonusActive;

   /**
    * Releases the stage, HUD, score keeper, overlay, bonus effect, pause menu and special-mode
    * helper so the scene can be torn down or recreated cleanly.
    */
   public final void render() {
      this.vehicle = null;
      this.camera = null;
      if (this.stage != null) {
         this.stage.dispose();
      }

      this.stage = null;
      if (this.hud != null) {
         this.hud.release();
      }

      this.hud = null;
      if (this.scoreKeeper != null) {
         this.scoreKeeper.release();
      }

      this.scoreKeeper = null;
      // Overlay is static; it is released here and set up again by onEnter.
      Overlay.release();
      if (this.effects != null) {
         this.effects.release();
      }

      this.effects = null;
      if (this.pauseMenu != null) {
         this.pauseMenu.release();
      }

      this.pauseMenu = null;
      this.specialMode = null;
      // With running false, setMode returns at its first check, so nothing touches the released
      // objects; pause() also does nothing because pauseMenu is now null.
      this.running = false;
      System.gc();
   }

   /**
    * Must run before setMode, because it builds the stage and every helper that setMode
    * dereferences. A failure during construction is only printed, and the timers and running flag
    * are still set.
    */
   public final void onEnter() {
      try {
         this.stage = new BattleStage();
         this.setUpStage();
         this.effects = new EquipmentPanel();
         this.pauseMenu = new MainMenu();
         Overlay.init();
         // A timeLimit of zero or less turns off the time-out check in setMode.
         this.timeLimit = this.stage.getSpawnTimer();
      } catch (Exception e) {
         e.printStackTrace();
      }

      System.gc();
      // Seeding lastFrameTime here keeps the first frameDelta small instead of measuring the time
      // since an earlier session.
      this.now = System.currentTimeMillis();
      this.lastFrameTime = System.currentTimeMillis();
      this.elapsedTime = 0L;
      this.phaseTime = 0L;
      this.running = true;
   }

   /**
    * Used by onEnter and by the retry key in setMode, so it rebuilds the score keeper, camera and
    * HUD and resets every per-attempt flag and timer.
    */
   private void setUpStage() {
      this.vehicle = this.stage.getWorld();
      this.scoreKeeper = new ScoreKeeper();
      this.scoreKeeper.setWeapons(this.stage.getWeapons());
      this.camera = new CameraRig2(GameContext.frameCount, GameContext.scoreMultiplier);
      // The rig follows the vehicle's motion from an offset of 850 up and 1500 back, aimed at a
      // point 650 above it; finishing or failing later moves it to a wider fixed view.
      this.camera.setClipRange(100, 31767, 500);
      ((CameraRig2) this.camera).setTarget(this.vehicle.motion);
      ((CameraRig2) this.camera).setFocus(new Vector3D(0, 650, 0));
      ((CameraRig2) this.camera).setOffset(new Vector3D(0, 850, -1500));
      this.hud = new Hud(this.stage);
      // Only course 12 gets the CameraPresets helper, and only then can slowMotion become true.
      this.hasSpecialMode = GameState2.getCourse().getId() == 12;
      if (this.hasSpecialMode) {
         this.specialMode = new CameraPresets(this.stage);
      }

      this.autoDrive = false;
      this.finished = false;
      this.failed = false;
      this.viewMode = 0;
      this.bonusActive = false;
      this.paused = false;
      this.slowMotion = false;
      this.elapsedTime = 0L;
      this.phaseTime = 0L;
   }

   /**
    * Per-frame entry point; input is a bitmask of held keys. frameDelta is the real time since the
    * previous call, and inputCooldown grows even while paused so that menu keys keep working.
    */
   public final void setMode(int input) {
      if (!this.running) {
         return;
      }

      this.now = System.currentTimeMillis();
      this.frameDelta = this.now - this.lastFrameTime;
      this.lastFrameTime = this.now;
      this.inputCooldown += this.frameDelta;
      // Paused frames do not advance elapsedTime or phaseTime, so the race clock and the time
      // limit stand still.
      if (!this.paused) {
         this.elapsedTime += this.frameDelta;
         this.phaseTime += this.frameDelta;
         GameState2.addElapsed(this.frameDelta);
      }

      if (!this.finished && !this.failed) {
         // Either pause bit opens the menu once at least 250 ms have passed since the last
         // accepted key, and the frame ends without drawing.
         if ((input & 0x80000) != 0 || (input & 0x40000) != 0) {
            if (this.inputCooldown > 250L && !this.paused) {
               this.inputCooldown = 0L;
               this.pauseMenu.openMessage();
               this.paused = !this.paused;
               return;
            }
         }

         if (this.paused) {
            // Pause menu is modal: its key handling fully replaces the live game update.
            if ((input & 256) != 0 && this.inputCooldown > 250L) {
               this.inputCooldown = 0L;
               if (this.pauseMenu.update()) {
                  this.paused = false;
               }
            }

            if ((input & 0x40000) != 0 || (input & 0x80000) != 0 || (input & 0x4000) != 0) {
               if (this.inputCooldown > 250L) {
                  this.inputCooldown = 0L;
                  if (this.pauseMenu.goBack()) {
                     this.paused = false;
                  }
               }
            }

            if ((input & 2) != 0 && this.inputCooldown > 250L) {// UP
               this.inputCooldown = 0L;
               this.pauseMenu.moveUp();
            }

            if ((input & 64) != 0 && this.inputCooldown > 250L) {// DOWN
               this.inputCooldown = 0L;
               this.pauseMenu.moveDown();
            }

            if ((input & 4) != 0 && this.inputCooldown > 250L) {// LEFT
               this.inputCooldown = 0L;
               this.pauseMenu.confirm();
            }

            if ((input & 32) != 0 && this.inputCooldown > 250L) {// RIGHT
               this.inputCooldown = 0L;
               this.pauseMenu.toggleOption();
            }

            if (!this.running) {
               return;
            }

            // Paused frames redraw the static stage and the vehicle without calling stage.update
            // or updatePhysics, so the world stays frozen behind the menu.
            GameContext.graphics3D.bind(GameContext.graphics);
            this.stage.renderStatic(this.camera, GameContext.graphics3D, GameContext.effect3D);
            this.vehicle.render(this.camera, GameContext.graphics3D, GameContext.effect3D, this.finished, !this.slowMotion);
            GameContext.graphics3D.flush();
            GameContext.graphics3D.release(GameContext.graphics);
            this.pauseMenu.render();
            return;
         }
      }

      // The three locals all alias lightDirection, so the net effect is to negate every component
      // of the camera-projected direction before it is set on the light.
      this.lightDirection = this.camera.project(this.lightDirection);
      Vector3D lightX = this.lightDirection;
      lightX.x = -lightX.x;
      Vector3D lightY = this.lightDirection;
      lightY.y = -lightY.y;
      Vector3D lightZ = this.lightDirection;
      lightZ.z = -lightZ.z;
      GameContext.effect3D.getLight().setDirection(this.lightDirection);
      if (this.vehicle.isActive()) {
         // Field of view follows the fade factor; for example, 0.5 gives 500 + 200 = 700.
         this.engineSpeed = 500 + (int) (this.vehicle.getFadeFactor() * 400.0F);
         this.camera.setFov(this.engineSpeed);
      }

      if (!this.failed) {
         // While racing, phaseTime is reset each time it passes 3000 ms (further below), so the
         // finish test runs about every 3 s. After the finish it is no longer reset and keeps
         // growing.
         if (this.phaseTime > 3000L) {
            if (this.finished) {
               ((CameraRig2) this.camera).startFollow();
               if (this.scoreKeeper.isFinished() && !this.bonusActive) {
                  this.bonusActive = true;
                  // Jumping phaseTime to 22000 leaves about 3 s of bonus display before the 25000
                  // ms exit below.
                  this.phaseTime = 22000L;
               }

               // Exit path: render() releases the scene and clears running, so later setMode calls
               // return early.
               if (this.phaseTime > 25000L && this.scoreKeeper.isFinished()) {
                  this.stage.flushKills();
                  this.render();
                  GameState2.tick();
                  GameContext.audioPlayer.stop();
                  return;
               }
            } else {
               // stage.isActive receives the elapsed race time in ms. A true result ends the race,
               // moves the camera to a wide view and disables the vehicle unit.
               this.finished = this.stage.isActive((int) this.elapsedTime);
               if (this.finished) {
                  ((CameraRig2) this.camera).setOffset(new Vector3D(1000, 1000, 4000));
                  ((CameraRig2) this.camera).setFocus(new Vector3D(0, 0, 0));
                  this.vehicle.unit.setEnabled(false);
                  GameContext.inputState.play(3);
               }
            }
         }
      }

      // These checks run only while the race is still live. Setting failed inside this block also
      // triggers the one-time camera and vibration setup at its end.
      if (!this.finished && !this.failed) {
         // There are three failure causes: the path length is used up (text 400), stage.isReserved
         // returns true for the frame delta (no message), or the elapsed time exceeds a positive
         // limit while stage.isActive(0) is false (text 405).
         if (this.vehicle.getPathLength() <= 0) {
            this.failed = true;
            this.message = TextTable.text(400);
         }

         if (this.stage.isReserved((int) this.frameDelta)) {
            this.failed = true;
            this.message = null;
         }

         if (this.phaseTime > 3000L) {
            this.phaseTime = 0L;
            // With a 60000 ms limit, the failure is noticed at the first 3 s check after
            // elapsedTime passes 60000.
            if (this.timeLimit > 0 && this.elapsedTime > this.timeLimit && !this.finished && !this.stage.isActive(0)) {
               this.failed = true;
               this.message = TextTable.text(405);
            }
         }

         // Resetting phaseTime here starts the 25000 ms count after which the failed vehicle is
         // paused.
         if (this.failed) {
            this.phaseTime = 0L;
            ((CameraRig2) this.camera).setOffset(new Vector3D(1000, 1000, 4000));
            ((CameraRig2) this.camera).setFocus(new Vector3D(0, 0, 0));
            ((CameraRig2) this.camera).startFollow();
            GameContext.vibrate(0);
         }
      }

      if (this.failed) {
         // Retry resets the stage and rebuilds the per-attempt state through setUpStage; the rest
         // of this frame is skipped.
         if ((input & 0x2000) != 0 && this.inputCooldown > 250L) {
            this.inputCooldown = 0L;
            this.stage.reset();
            this.setUpStage();
            return;
         }

         // Quit only stops the audio here and skips the rest of the frame.
         if ((input & 0x4000) != 0 && this.inputCooldown > 250L) {
            this.inputCooldown = 0L;
            GameContext.audioPlayer.stop();
            return;
         }

         if (this.phaseTime > 25000L) {
            this.vehicle.setPaused(true);
         }
      }

      if (this.hasSpecialMode) {
         // Recomputed every frame; while it is true, the HUD and driving input are skipped and
         // vehicle.render gets false as its last argument.
         this.slowMotion = this.specialMode.isReady();
      }

      // The whole 3D pass sits inside one bind/release pair. The catch also releases, so an
      // exception in the middle of the frame does not leave the context bound.
      try {
         GameContext.graphics3D.bind(GameContext.graphics);
         this.stage.update(this.frameDelta);
         this.stage.render(this.camera, GameContext.graphics3D, GameContext.effect3D, this.frameDelta);
         this.camera.update();
         this.vehicle.updatePhysics(this.frameDelta);
         this.vehicle.render(this.camera, GameContext.graphics3D, GameContext.effect3D, this.finished, !this.slowMotion);
         if (!this.failed) {
            this.scoreKeeper.render(this.elapsedTime);
         }

         if (this.bonusActive) {
            this.effects.updatePanel();
         }

         GameContext.graphics3D.flush();
         GameContext.graphics3D.release(GameContext.graphics);
      } catch (Exception e) {
         GameContext.graphics3D.release(GameContext.graphics);
         e.printStackTrace();
      }

      String controlHint;
      // The hint is drawn at x = frameCount/2 minus half its width, and y = scoreMultiplier - 15.
      if (!this.paused) {
         controlHint = TextTable.text(50);
         GameContext.textRenderer.drawString(GameContext.graphics, GameContext.frameCount / 2 - GameContext.textRenderer.stringWidth(controlHint) / 2, GameContext.scoreMultiplier - 15, controlHint, 0);
      }

      if (!this.finished && !this.slowMotion) {
         // On failure, the reason and prompt text 402 are centred near mid-height, and labels 85
         // and 84 go into the bottom-left and bottom-right corners. Otherwise the HUD and the
         // overlay are drawn, with the remaining time timeLimit - elapsedTime.
         if (this.failed) {
            GameContext.textRenderer.drawString(GameContext.graphics, GameContext.frameCount / 2 - GameContext.textRenderer.stringWidth(this.message) / 2, GameContext.scoreMultiplier / 2, this.message, 0);
            GameContext.textRenderer.drawString(GameContext.graphics, GameContext.frameCount / 2 - GameContext.textRenderer.stringWidth(TextTable.text(402)) / 2, GameContext.scoreMultiplier / 2 + GameContext.scoreMultiplier / 3, TextTable.text(402), 0);
            GameContext.textRenderer.drawString(GameContext.graphics, 2, GameContext.scoreMultiplier - GameContext.textRenderer.getHeight() - 2, TextTable.text(85), 1);
            GameContext.textRenderer.drawString(GameContext.graphics, GameContext.frameCount - 2 - GameContext.textRenderer.stringWidth(TextTable.text(84)), GameContext.scoreMultiplier - GameContext.textRenderer.getHeight() - 2, TextTable.text(84), 1);
         } else {
            this.hud.draw(this.vehicle.unit, this.camera);
            Overlay.draw(this.timeLimit - this.elapsedTime, this.vehicle, GameContext.soundEnabled && this.autoDrive);
         }
      }

      if (!this.failed) {
         this.scoreKeeper.draw(this.elapsedTime, this.vehicle, this.finished);
      }

      if (this.bonusActive) {
         this.effects.draw();
      }

      // Driving input is read only while racing and outside slow motion. Turning and tilting are
      // not debounced, so a held key acts every frame, using the analog axis when it is non-zero
      // and the digital start method otherwise.
      if (!this.finished) {
         if (!this.failed) {
            if (!this.slowMotion) {
               if (GameContext.soundEnabled && this.autoDrive) {
                  this.vehicle.update(this.frameDelta);
               }

               if ((input & 4) != 0) {// LEFT
                  if (((Input) GameContext.canvas).horizontalAxis != 0.0F) {
                     this.vehicle.turnRightTo(this.frameDelta, ((Input) GameContext.canvas).horizontalAxis);
                  } else {
                     this.vehicle.startTurnRight(this.frameDelta);
                  }
               }

               if ((input & 32) != 0) {// RIGHT
                  if (((Input) GameContext.canvas).horizontalAxis != 0.0F) {
                     this.vehicle.turnLeftTo(this.frameDelta, ((Input) GameContext.canvas).horizontalAxis);
                  } else {
                     this.vehicle.startTurnLeft(this.frameDelta);
                  }
               }

               if ((input & 2) != 0) {// UP
                  if (((Input) GameContext.canvas).verticalAxis != 0.0F) {
                     this.vehicle.tiltForward(((Input) GameContext.canvas).verticalAxis);
                  } else if (GameContext.musicEnabled) {
                     this.vehicle.startTiltForward();
                  } else {
                     this.vehicle.startTiltBack();
                  }
               }

               if ((input & 64) != 0) {// DOWN
                  if (((Input) GameContext.canvas).verticalAxis != 0.0F) {
                     this.vehicle.tiltBack(((Input) GameContext.canvas).verticalAxis);
                  } else if (GameContext.musicEnabled) {
                     this.vehicle.startTiltBack();
                  } else {
                     this.vehicle.startTiltForward();
                  }
               }

               // 768 covers bits 256 and 512. When soundEnabled is set, bit 512 toggles autoDrive
               // under the cooldown; in every other case vehicle.update is called, the same call
               // autoDrive makes each frame.
               if ((input & 768) != 0) {
                  if (GameContext.soundEnabled && (input & 512) != 0) {
                     if (this.inputCooldown > 250L) {
                        this.inputCooldown = 0L;
                        this.autoDrive = !this.autoDrive;
                     }
                  } else {
                     this.vehicle.update(this.frameDelta);
                  }
               }
            }
         }
      }

      // Each view key toggles between its own preset and the default look-at view (viewMode 0):
      // mode 1 is close, 2 side and 3 opposite. These keys use a 500 ms cooldown instead of 250.
      if ((input & 0x1000) != 0 && this.inputCooldown > 500L) {
         this.inputCooldown = 0L;
         if (this.viewMode != 2) {
            CameraPresets.applySideView(this.camera);
            this.viewMode = 2;
         } else {
            CameraPresets.applyLookAt(this.camera, this.stage);
            this.viewMode = 0;
         }
      }

      if ((input & 0x20000) != 0 && this.inputCooldown > 500L) {
         this.inputCooldown = 0L;
         if (this.viewMode != 1) {
            CameraPresets.applyCloseView(this.camera);
            this.viewMode = 1;
         } else {
            CameraPresets.applyLookAt(this.camera, this.stage);
            this.viewMode = 0;
         }
      }

      if ((input & 0x800) != 0 && this.inputCooldown > 500L) {
         this.inputCooldown = 0L;
         if (this.viewMode != 3) {
            CameraPresets.applyOppositeView(this.camera);
            this.viewMode = 3;
         } else {
            CameraPresets.applyLookAt(this.camera, this.stage);
            this.viewMode = 0;
         }
      }

      // Start is refused after a finish or a failure; bit 0x2000 is also the key that retries a
      // failed race.
      if ((input & 0x10000) != 0 || (input & 0x2000) != 0) {
         if (this.inputCooldown > 250L && !this.failed && !this.finished) {
            this.inputCooldown = 0L;
            if (!this.vehicle.isActive()) {
               this.vehicle.start();
            }
         }
      }

      // Bit 0x4000 also quits a failed race, but that branch returns first whenever the cooldown
      // allows it.
      if ((input & 0x8000) != 0 || (input & 0x4000) != 0) {
         if (this.inputCooldown > 250L) {
            this.inputCooldown = 0L;
            this.vehicle.advancePath();
         }
      }

   }

   /**
    * External pause request. It opens the menu only when the scene is not already paused and after
    * onEnter has created the menu, since render() sets the menu to null.
    */
   public final void pause() {
      if (!this.paused && this.pauseMenu != null) {
         this.pauseMenu.openMessage();
         this.paused = true;
      }

   }
}
