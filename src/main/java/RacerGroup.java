/**
 * Drives the per-racer visual and sound effects for four racers. Each update advances every
 * racer's particle, splash and CameraController effects, then emits particles by that racer's
 * phase code and its movement since the last update. It plays a sound when a triggered racer's
 * effect runs after a quiet spell. The race mode picks which emitters exist, the enabled flag
 * turns the whole group off, and the finished array reports which racers ran their effect in the
 * last update. update, resumeAll, pauseAll and release act on the same fixed four slots, so the
 * racer list must hold at least four entries.
 */
public final class RacerGroup {

    private SceneNode[] racers;
    private int[] prevX;
    private int[] prevY;
    /**
     * Time folded into a 550-unit cycle by update.
     */
    private int raceClock;
    /**
     * Racer positions captured whenever raceClock wraps.
     */
    private int[] lapStartX;
    private int[] lapStartY;
    /**
     * Time since any racer last ran its effect; the sound plays only after it exceeds 2000.
     */
    private int impactTimer;
    /**
     * 1, 2 or 3, chosen from the mode in the constructor; 2 lowers the steering threshold that
     * triggers effects.
     */
    private byte controlMode;
    private ParticleEffect[] boatSprites;
    private ParticleEffect[] wakeSprites;
    private SpriteSplash[] splashSprites;
    private CameraController[] effects;
    /**
     * Per-racer flag that the effect should run on the next update; cleared after it runs and by
     * phases 0 and 99.
     */
    private boolean[] triggered;
    /**
     * Rewritten every update: true only for racers whose effect ran during that call.
     */
    public boolean[] finished;
    /** The name the replay recorder reads the finished flags under. */
    public boolean[] trail;
    private Kart raceData;
    /**
     * Normalized direction from racer 1 to racer 0, recomputed each update.
     */
    private Vector3D2 gauge;
    private boolean enabled;
    private int wobbleClock;
    /**
     * Whether aiming was true on the previous update.
     */
    private boolean wasHolding;

    public RacerGroup(boolean enabled, int mode, Kart raceData) {
        this.enabled = enabled;
        this.raceData = raceData;

        // When disabled, no arrays or emitters are created, so every method either returns early
        // on enabled or finds null arrays.
        if (this.enabled) {
            racers = raceData.getRacers();
            prevX = new int[racers.length];
            prevY = new int[racers.length];
            lapStartX = new int[racers.length];
            lapStartY = new int[racers.length];
            raceClock = 0;
            triggered = new boolean[racers.length];
            finished = new boolean[racers.length];
            // trail and finished are the same array, so writes through one are seen through the
            // other.
            trail = finished;
            new Vector3D2();
            gauge = new Vector3D2();

            // Seeding prevX and prevY with the start positions makes the first update's movement
            // deltas zero for racers that have not moved.
            for (int idx = 0; idx < racers.length; idx++) {
                prevX[idx] = racers[idx].getWorldTx();
                prevY[idx] = racers[idx].getTransformZ();
                triggered[idx] = false;
            }

            int textureId = Game.usesAltTextures() ? TrackLoader.texture02Id : TrackLoader.texture01Id;

            // Modes repeat every 9. Modes 0-2, 9-11 and 18-20 give control mode 1; 3-5, 12-14 and
            // 21-23 give 2; 6-8, 15-17 and 24-26 give 3. For example, mode 13 gives 2. Any other
            // mode creates no emitters, only the effects below.
            switch (mode) {
                case 0:
                case 1:
                case 2:
                case 9:
                case 10:
                case 11:
                case 18:
                case 19:
                case 20:
                    controlMode = 1;
                    // Mode 1 gets splashes with the standard textures and boat sprites with the
                    // alternate ones, never both.
                    if (!Game.usesAltTextures()) {
                        createSplashes(textureId);
                    }
                    if (Game.usesAltTextures()) {
                        createBoatSprites(textureId, Game.usesAltTextures());
                    }
                    break;
                case 3:
                case 4:
                case 5:
                case 12:
                case 13:
                case 14:
                case 21:
                case 22:
                case 23:
                    // Mode 2 fills wakeSprites with foam and mode 3 with wakes; both use the same
                    // slot array and differ only in source rectangle.
                    controlMode = 2;
                    createBoatSprites(textureId, Game.usesAltTextures());
                    createFoam(textureId);
                    createSplashes(textureId);
                    break;
                case 6:
                case 7:
                case 8:
                case 15:
                case 16:
                case 17:
                case 24:
                case 25:
                case 26:
                    controlMode = 3;
                    createBoatSprites(textureId, Game.usesAltTextures());
                    createWakes(textureId);
                    createSplashes(textureId);
                    break;
            }

            // Every enabled mode gets one CameraController effect per racer.
            createEffects(textureId);
        }

        wasHolding = false;
    }

    /**
     * Copies the first four input flags; inputs needs at least four entries.
     */
    public final void setInputs(boolean[] inputs) {
        if (enabled) {
            triggered[0] = inputs[0];
            triggered[1] = inputs[1];
            triggered[2] = inputs[2];
            triggered[3] = inputs[3];
        }
    }

    public final void triggerAll() {
        if (enabled) {
            triggered[0] = triggered[1] = triggered[2] = triggered[3] = true;
        }
    }

    public final void update(long timeDelta, byte[] phases, boolean aiming) {
        if (!enabled) {
            return;
        }
        // True while aiming and on the first update after aiming stops, since wasHolding still
        // holds the previous value.
        boolean releaseMove = (!aiming && wasHolding) || aiming;
        wasHolding = aiming;

        for (int idx = 0; idx < finished.length; idx++) {
            finished[idx] = false;
        }

        boolean resetLap = false;
        // Subtracts 550 until the clock is back in range. For example, 500 plus a delta of 700
        // gives 1200, then 650, then 100, and resetLap is set.
        raceClock += timeDelta;
        while (raceClock > 550) {
            resetLap = true;
            raceClock -= 550;
        }

        boolean wobbleTick = false;
        // When Kart.isFast(), each time wobbleClock passes 1500, every boat sprite emits one extra
        // burst at the end of its racer's pass.
        if (Kart.isFast()) {
            wobbleClock += timeDelta;
            while (wobbleClock > 1500) {
                wobbleTick = true;
                wobbleClock -= 1500;
            }
        }

        gauge.copy(racers[0].getWorldTranslation());
        gauge.subtract(racers[1].getWorldTranslation());
        gauge.normalize();

        int hitSwitch = 0;
        for (int idx = 0; idx < 4; idx++) {
            if (wakeSprites != null && wakeSprites[idx] != null) {
                wakeSprites[idx].update(timeDelta);
            }
            if (boatSprites != null && boatSprites[idx] != null) {
                boatSprites[idx].update(timeDelta);
            }
            if (splashSprites != null && splashSprites[idx] != null) {
                splashSprites[idx].update(timeDelta);
            }

            // dx and dy are previous minus current, so they point opposite to this update's
            // movement.
            int curX = racers[idx].getWorldTx();
            int curY = racers[idx].getTransformZ();
            if (resetLap) {
                lapStartX[idx] = curX;
                lapStartY[idx] = curY;
            }
            int dx = prevX[idx] - curX;
            int dy = prevY[idx] - curY;
            prevX[idx] = curX;
            prevY[idx] = curY;

            // A steering angle of magnitude 512 or more triggers the racer's effect, or 472 or
            // more in control mode 2; for example, -480 triggers only in mode 2.
            if (Math.abs(raceData.getSteerAngle()) >= 512 || (Math.abs(raceData.getSteerAngle()) >= 472 && controlMode == 2)) {
                triggered[idx] = true;
            }

            // Phases 10 and 21, and 31 with standard textures, set hitSwitch. The flag persists
            // for the later racers in this loop and picks the sound.
            switch (phases[idx]) {
                case 0:
                case 99:
                    triggered[idx] = false;
                    break;
                case 10:
                case 21:
                    hitSwitch |= 1;
                    break;
                case 11:
                case 12:
                case 13:
                    if (splashSprites != null && splashSprites[idx] != null) {
                        splashSprites[idx].emit(dx, dy, releaseMove);
                    }
                    if (boatSprites != null && boatSprites[idx] != null) {
                        boatSprites[idx].emitAt(dx, dy, releaseMove);
                    }
                    break;
                case 20:
                    if (wakeSprites != null && wakeSprites[idx] != null) {
                        wakeSprites[idx].emitAt(dx, dy, releaseMove);
                    }
                    break;
                case 22:
                case 23:
                    if (splashSprites != null && splashSprites[idx] != null) {
                        // Phases 22 and 23 pass the raw aiming flag to the splash instead of
                        // releaseMove.
                        splashSprites[idx].emit(dx, dy, aiming);
                    }
                    if (boatSprites != null && boatSprites[idx] != null) {
                        boatSprites[idx].emitAt(dx, dy, releaseMove);
                    }
                    break;
                // Phases 32 and 33 fall through into 30, so they emit both boat sprites and
                // splashes.
                case 32:
                case 33:
                    if (boatSprites != null && boatSprites[idx] != null) {
                        boatSprites[idx].emitAt(dx, dy, releaseMove);
                    }
                case 30:
                    if (splashSprites != null && splashSprites[idx] != null) {
                        splashSprites[idx].emit(dx, dy, releaseMove);
                    }
                    break;
                case 31:
                    if (Game.usesAltTextures()) {
                        if (wakeSprites != null && wakeSprites[idx] != null) {
                            wakeSprites[idx].emitAt(dx, dy, releaseMove);
                        }
                    } else {
                        hitSwitch |= 1;
                    }
                    break;
            }

            if (effects != null && effects[idx] != null) {
                // A triggered racer runs its effect and is reported in finished. The sound plays
                // only if the quiet time exceeds 2000 and raceClock is past 275, the second half
                // of its cycle, using command 13 when hitSwitch is set and 15 otherwise.
                if (triggered[idx]) {
                    effects[idx].updateCamera();
                    finished[idx] = true;
                    if (impactTimer > 2000 && raceClock > 275) {
                        if (hitSwitch != 0) {
                            SoundPlayer.handleCommand(13);
                        } else {
                            SoundPlayer.handleCommand(15);
                        }
                    }
                    // Any racer's run effect resets the shared quiet time to 0.
                    impactTimer = 0;
                    triggered[idx] = false;
                } else {
                    effects[idx].reset();
                    // Each idle racer adds the delta, so with four idle racers and delta 50 the
                    // quiet time grows by 200 per update.
                    impactTimer = (int) (impactTimer + timeDelta);
                }
            }

            if (wobbleTick && boatSprites != null && boatSprites[idx] != null) {
                boatSprites[idx].emit(releaseMove);
            }
        }
    }

    /**
     * Draws every existing emitter and effect for the four racers, wakes first and effects last.
     */
    public final void resumeAll() {
        if (!enabled) {
            return;
        }
        for (int idx = 0; idx < 4; idx++) {
            if (wakeSprites != null && wakeSprites[idx] != null) {
                wakeSprites[idx].render();
            }
            if (boatSprites != null && boatSprites[idx] != null) {
                boatSprites[idx].render();
            }
            if (splashSprites != null && splashSprites[idx] != null) {
                splashSprites[idx].render();
            }
            if (effects != null && effects[idx] != null) {
                effects[idx].render();
            }
        }
    }

    /**
     * Resets every emitter and calls capture on each effect; clearing wasHolding stops the next
     * update from treating aiming as just released.
     */
    public final void pauseAll() {
        if (wakeSprites != null) {
            for (int idx = 0; idx < 4; idx++) {
                if (wakeSprites[idx] != null) {
                    wakeSprites[idx].reset();
                }
            }
        }
        if (boatSprites != null) {
            for (int idx = 0; idx < 4; idx++) {
                if (boatSprites[idx] != null) {
                    boatSprites[idx].reset();
                }
            }
        }
        if (splashSprites != null) {
            for (int idx = 0; idx < 4; idx++) {
                if (splashSprites[idx] != null) {
                    splashSprites[idx].reset();
                }
            }
        }
        if (effects != null) {
            for (int idx = 0; idx < 4; idx++) {
                if (effects[idx] != null) {
                    effects[idx].capture();
                }
            }
        }
        wasHolding = false;
    }

    /**
     * Releases or disposes each emitter and effect, then drops the arrays and racer references.
     */
    public final void release() {
        if (wakeSprites != null) {
            for (int idx = 0; idx < 4; idx++) {
                if (wakeSprites[idx] != null) {
                    wakeSprites[idx].release();
                    wakeSprites[idx] = null;
                }
            }
            wakeSprites = null;
        }
        if (boatSprites != null) {
            for (int idx = 0; idx < 4; idx++) {
                if (boatSprites[idx] != null) {
                    boatSprites[idx].release();
                    boatSprites[idx] = null;
                }
            }
            boatSprites = null;
        }
        if (splashSprites != null) {
            for (int idx = 0; idx < 4; idx++) {
                if (splashSprites[idx] != null) {
                    splashSprites[idx].dispose();
                    splashSprites[idx] = null;
                }
            }
            splashSprites = null;
        }
        if (effects != null) {
            for (int idx = 0; idx < 4; idx++) {
                if (effects[idx] != null) {
                    effects[idx].dispose();
                    effects[idx] = null;
                }
            }
            effects = null;
        }
        racers = null;
        raceData = null;
        gauge = null;
        prevX = null;
        prevY = null;
        lapStartX = null;
        lapStartY = null;
        triggered = null;
        finished = null;
    }

    private void createSplashes(int textureId) {
        splashSprites = new SpriteSplash[4];
        for (int idx = 0; idx < splashSprites.length; idx++) {
            splashSprites[idx] = new SpriteSplash(15, 30, 100, SpriteRegistry.getItem(textureId), 193, 129, 222, 158, racers[idx]);
        }
    }

    private void createWakes(int textureId) {
        wakeSprites = new ParticleEffect[4];
        for (int idx = 0; idx < wakeSprites.length; idx++) {
            wakeSprites[idx] = new ParticleEffect(4, 100, 350, SpriteRegistry.getItem(textureId), 160, 32, 190, 62, racers[idx], (byte) 2);
        }
    }

    private void createFoam(int textureId) {
        wakeSprites = new ParticleEffect[4];
        for (int idx = 0; idx < wakeSprites.length; idx++) {
            wakeSprites[idx] = new ParticleEffect(4, 100, 350, SpriteRegistry.getItem(textureId), 161, 129, 189, 158, racers[idx], (byte) 2);
        }
    }

    /**
     * The two branches differ only in the last constructor argument: 2 for alternate textures, 3
     * otherwise.
     */
    private void createBoatSprites(int textureId, boolean altTextures) {
        boatSprites = new ParticleEffect[4];
        for (int idx = 0; idx < boatSprites.length; idx++) {
            if (altTextures) {
                boatSprites[idx] = new ParticleEffect(6, 100, 250, SpriteRegistry.getItem(textureId), 145, 0, 174, 31, racers[idx], (byte) 2);
            } else {
                boatSprites[idx] = new ParticleEffect(6, 100, 250, SpriteRegistry.getItem(textureId), 145, 0, 174, 31, racers[idx], (byte) 3);
            }
        }
    }

    private void createEffects(int textureId) {
        effects = new CameraController[4];
        for (int idx = 0; idx < effects.length; idx++) {
            effects[idx] = new CameraController(20, SpriteRegistry.getItem(textureId), racers[idx]);
        }
    }

    /**
     * Same as triggerAll: every racer's effect runs on the next update.
     */
    public final void markSkid() {
        triggerAll();
    }
}
