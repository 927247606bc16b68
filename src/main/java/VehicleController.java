/**
 * Drives per-part visual and sound effects for a vehicle with at least four parts. The constructor
 * snapshots each part's position and, from the start mode, chooses mode 1, 2 or 3 and which trail,
 * leg and head effects to create, always adding sensors. update runs each frame: it advances
 * timers, ticks effects, computes each part's movement since the last frame, emits effects by the
 * surface code in side, and fires or idles each sensor. stop pauses effects, reset rewinds them,
 * and release disposes them and drops every reference, so update and the flag setters must not be
 * called afterwards.
 */
public final class VehicleController {

    private Part[] parts;
    private TrailEffect[] trailSprites;
    private SpriteEffect[] legSprites;
    private SpriteEffect[] headSprites;
    private SensorEffect[] sensors;
    /**
     * Part positions from the previous update, used to compute each frame's movement delta.
     */
    private int[] prevX;
    private int[] prevY;
    /**
     * Part positions captured whenever the 550 ms timer wraps.
     */
    private int[] savedX;
    private int[] savedY;
    /**
     * Per-part flag that fires the sensor on the next update; cleared once it fires or on surface
     * codes 0 and 99.
     */
    private boolean[] pending;
    /**
     * Per-part result of the last update: true where that part's sensor fired.
     */
    public boolean[] finished;
    /**
     * Milliseconds into the current 550 ms period; above 275 means the second half.
     */
    private int timer;
    /**
     * Grows by elapsedMs for each idle part, so with four idle parts it grows four times as fast
     * as real time; any firing resets it to 0.
     */
    private int stuckTime;
    /**
     * Counts toward the 1500 ms pulse period and only advances while Vehicle.isPulseEnabled().
     */
    private int accumulatedMs;
    /**
     * 1, 2 or 3 from the start mode, or 0 if the start mode matches no case; mode 2 lowers the
     * speed that fires sensors.
     */
    private byte mode;
    private Vehicle input;
    private KeyState keyState;
    private boolean enabled;
    /**
     * The active value from the previous update, used to spot a release.
     */
    private boolean wasPressed;

    public VehicleController(boolean enabled, int startMode, Vehicle source) {
        this.enabled = enabled;
        input = source;
        // A disabled controller keeps only the vehicle reference; all arrays stay null and the
        // other public methods return early or skip them.
        if (!this.enabled) {
            wasPressed = false;
            return;
        }
        parts = input.getParts();
        prevX = new int[parts.length];
        prevY = new int[parts.length];
        savedX = new int[parts.length];
        savedY = new int[parts.length];
        timer = 0;
        pending = new boolean[parts.length];
        finished = new boolean[parts.length];
        keyState = new KeyState();
        keyState = new KeyState();
        for (int i = 0; i < parts.length; i++) {
            prevX[i] = parts[i].getX();
            prevY[i] = parts[i].getY();
            pending[i] = false;
        }
        // The effects image comes from a different image id while the canvas is in alternate mode.
        int paletteVariant = MainCanvas.isAlternateMode() ? ImageIds.alternateEffects : ImageIds.effects;
        // For 0 to 26 the mode is (startMode % 9) / 3 + 1; e.g. 13 gives 13 % 9 = 4, 4 / 3 = 1,
        // mode 2. Any other value leaves mode at 0 and creates only sensors.
        switch (startMode) {
            case 0:
            case 1:
            case 2:
            case 9:
            case 10:
            case 11:
            case 18:
            case 19:
            case 20:
                mode = 1;
                // Mode 1 gets trail effects in normal mode and leg effects in alternate mode,
                // never both.
                if (!MainCanvas.isAlternateMode()) {
                    createTrailSprites(paletteVariant);
                }
                if (MainCanvas.isAlternateMode()) {
                    createLegSprites(paletteVariant, MainCanvas.isAlternateMode());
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
                mode = 2;
                // Modes 2 and 3 both get leg, head and trail effects; they differ only in which
                // head-effect builder is used.
                createLegSprites(paletteVariant, MainCanvas.isAlternateMode());
                createHeadSpritesAlt(paletteVariant);
                createTrailSprites(paletteVariant);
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
                mode = 3;
                createLegSprites(paletteVariant, MainCanvas.isAlternateMode());
                createHeadSprites(paletteVariant);
                createTrailSprites(paletteVariant);
                break;
        }
        createSensors(paletteVariant);
        wasPressed = false;
    }

    /**
     * Copies only the first four flags, so flags needs at least four entries.
     */
    public final void setPendingFlags(boolean[] flags) {
        if (enabled) {
            pending[0] = flags[0];
            pending[1] = flags[1];
            pending[2] = flags[2];
            pending[3] = flags[3];
        }
    }

    /**
     * Makes every sensor fire on the next update.
     */
    public final void triggerAll() {
        if (enabled) {
            pending[0] = pending[1] = pending[2] = pending[3] = true;
        }
    }

    public final void update(long elapsedMs, byte[] side, boolean active) {
        if (!enabled) {
            return;
        }
        // rising is active or the previous active, so the update where the input is released still
        // counts; e.g. active true, false, false gives rising true, true, false.
        boolean rising = active;
        if (!active && wasPressed) {
            rising = true;
        }
        wasPressed = active;
        // finished reports only this update's firings.
        for (int i = 0; i < finished.length; i++) {
            finished[i] = false;
        }
        boolean frameTick = false;
        // The loop strips every whole 550 ms period, so a 1200 ms frame sets frameTick and leaves
        // timer at 100; exactly 550 is kept, not wrapped.
        timer = (int) ((long) timer + elapsedMs);
        while (timer > 550) {
            frameTick = true;
            timer -= 550;
        }
        boolean doubleWalkTick = false;
        // Same wrapping for the 1500 ms pulse period, which drives the leg-effect pulse at the end
        // of the loop.
        if (Vehicle.isPulseEnabled()) {
            accumulatedMs = (int) ((long) accumulatedMs + elapsedMs);
            while (accumulatedMs > 1500) {
                doubleWalkTick = true;
                accumulatedMs -= 1500;
            }
        }
        // The key state spans the anchors of parts 0 and 1 and is updated before the per-part
        // loop.
        keyState.setStart(parts[0].getAnchor());
        keyState.setEnd(parts[1].getAnchor());
        keyState.update();
        boolean anyRunTrigger = false;
        // Only the first four parts are handled, matching the four-slot effect arrays.
        for (int i = 0; i < 4; i++) {
            if (headSprites != null && headSprites[i] != null) {
                headSprites[i].tick(elapsedMs);
            }
            if (legSprites != null && legSprites[i] != null) {
                legSprites[i].tick(elapsedMs);
            }
            if (trailSprites != null && trailSprites[i] != null) {
                trailSprites[i].tick(elapsedMs);
            }
            int curX = parts[i].getX();
            int curY = parts[i].getY();
            if (frameTick) {
                savedX[i] = curX;
                savedY[i] = curY;
            }
            // Delta is previous minus current, so it points against the motion; e.g. a part moving
            // from x 100 to 104 gives deltaX -4.
            int deltaX = prevX[i] - curX;
            int deltaY = prevY[i] - curY;
            prevX[i] = curX;
            prevY[i] = curY;
            // Fast driving fires the sensor: absolute speed 512 or more, or 472 or more in mode 2.
            if (Math.abs(input.getSpeed()) >= 512 || (Math.abs(input.getSpeed()) >= 472 && mode == 2)) {
                pending[i] = true;
            }
            // side[i] is a surface code per part; codes not listed emit nothing and leave pending
            // as it is.
            switch (side[i]) {
                case 30:
                    if (trailSprites != null && trailSprites[i] != null) {
                        trailSprites[i].emit(deltaX, deltaY, rising);
                    }
                    break;
                case 31:
                    // In normal mode code 31 emits nothing but counts as a run trigger for the
                    // sound choice below.
                    if (MainCanvas.isAlternateMode()) {
                        if (headSprites != null && headSprites[i] != null) {
                            headSprites[i].emit(deltaX, deltaY, rising);
                        }
                    } else {
                        anyRunTrigger = true;
                    }
                    break;
                case 32:
                case 33:
                    if (legSprites != null && legSprites[i] != null) {
                        legSprites[i].emit(deltaX, deltaY, rising);
                    }
                    if (trailSprites != null && trailSprites[i] != null) {
                        trailSprites[i].emit(deltaX, deltaY, rising);
                    }
                    break;
                case 10:
                    anyRunTrigger = true;
                    break;
                case 11:
                case 12:
                case 13:
                    if (trailSprites != null && trailSprites[i] != null) {
                        trailSprites[i].emit(deltaX, deltaY, rising);
                    }
                    if (legSprites != null && legSprites[i] != null) {
                        legSprites[i].emit(deltaX, deltaY, rising);
                    }
                    break;
                case 20:
                    if (headSprites != null && headSprites[i] != null) {
                        headSprites[i].emit(deltaX, deltaY, rising);
                    }
                    break;
                case 21:
                    anyRunTrigger = true;
                    break;
                case 22:
                case 23:
                    if (trailSprites != null && trailSprites[i] != null) {
                        // Here the trail gets the raw active flag rather than rising, unlike every
                        // other emit call.
                        trailSprites[i].emit(deltaX, deltaY, active);
                    }
                    if (legSprites != null && legSprites[i] != null) {
                        legSprites[i].emit(deltaX, deltaY, rising);
                    }
                    break;
                // Codes 0 and 99 cancel a pending firing, even one set by the speed check earlier
                // in this same update.
                case 99:
                case 0:
                    pending[i] = false;
                    break;
            }
            if (sensors != null && sensors[i] != null) {
                // A firing plays a sound only when stuckTime is over 2000 and timer is past 275:
                // sound 13 if any part up to this one hit a run-trigger code this update, else 15.
                if (pending[i]) {
                    sensors[i].trigger();
                    finished[i] = true;
                    if (stuckTime > 2000 && timer > 275) {
                        if (anyRunTrigger) {
                            Sound.play(13);
                        } else {
                            Sound.play(15);
                        }
                    }
                    stuckTime = 0;
                    pending[i] = false;
                } else {
                    sensors[i].idle();
                    stuckTime = (int) ((long) stuckTime + elapsedMs);
                }
            }
            // The pulse runs after the sensor step and only on updates where the 1500 ms period
            // wrapped.
            if (doubleWalkTick && legSprites != null && legSprites[i] != null) {
                legSprites[i].pulse(rising);
            }
        }
    }

    /**
     * Pauses every effect without touching timers, positions or pending flags.
     */
    public final void stop() {
        if (!enabled) {
            return;
        }
        for (int i = 0; i < 4; i++) {
            if (headSprites != null && headSprites[i] != null) {
                headSprites[i].pause();
            }
            if (legSprites != null && legSprites[i] != null) {
                legSprites[i].pause();
            }
            if (trailSprites != null && trailSprites[i] != null) {
                trailSprites[i].pause();
            }
            if (sensors != null && sensors[i] != null) {
                sensors[i].pause();
            }
        }
    }

    /**
     * Unlike stop, reset does not check enabled; it rewinds every existing effect and clears
     * wasPressed, but keeps timers, positions and pending flags.
     */
    public final void reset() {
        if (headSprites != null) {
            for (int i = 0; i < 4; i++) {
                if (headSprites[i] != null) {
                    headSprites[i].reset();
                }
            }
        }
        if (legSprites != null) {
            for (int i = 0; i < 4; i++) {
                if (legSprites[i] != null) {
                    legSprites[i].reset();
                }
            }
        }
        if (trailSprites != null) {
            for (int i = 0; i < 4; i++) {
                if (trailSprites[i] != null) {
                    trailSprites[i].reset();
                }
            }
        }
        if (sensors != null) {
            for (int i = 0; i < 4; i++) {
                if (sensors[i] != null) {
                    sensors[i].reset();
                }
            }
        }
        wasPressed = false;
    }

    /**
     * Each effect is disposed before its slot is dropped; then all arrays and references are
     * released.
     */
    public final void release() {
        if (headSprites != null) {
            for (int i = 0; i < 4; i++) {
                if (headSprites[i] != null) {
                    headSprites[i].dispose();
                    headSprites[i] = null;
                }
            }
            headSprites = null;
        }
        if (legSprites != null) {
            for (int i = 0; i < 4; i++) {
                if (legSprites[i] != null) {
                    legSprites[i].dispose();
                    legSprites[i] = null;
                }
            }
            legSprites = null;
        }
        if (trailSprites != null) {
            for (int i = 0; i < 4; i++) {
                if (trailSprites[i] != null) {
                    trailSprites[i].dispose();
                    trailSprites[i] = null;
                }
            }
            trailSprites = null;
        }
        if (sensors != null) {
            for (int i = 0; i < 4; i++) {
                if (sensors[i] != null) {
                    sensors[i].dispose();
                    sensors[i] = null;
                }
            }
            sensors = null;
        }
        parts = null;
        input = null;
        keyState = null;
        prevX = null;
        prevY = null;
        savedX = null;
        savedY = null;
        pending = null;
        finished = null;
    }

    /**
     * Each part gets its own trail effect bound to it, all built from the same image and
     * arguments.
     */
    private void createTrailSprites(int spriteSource) {
        trailSprites = new TrailEffect[4];
        for (int i = 0; i < trailSprites.length; i++) {
            trailSprites[i] = new TrailEffect(15, 30, 100, ImageStore.get(spriteSource), 193, 129, 222, 158, parts[i]);
        }
    }

    private void createHeadSprites(int paletteVariant) {
        headSprites = new SpriteEffect[4];
        for (int i = 0; i < headSprites.length; i++) {
            headSprites[i] = new SpriteEffect(4, 100, 350, ImageStore.get(paletteVariant), 160, 32, 190, 62, parts[i], (byte) 2);
        }
    }

    /**
     * Differs from createHeadSprites only in the four numbers after the image.
     */
    private void createHeadSpritesAlt(int paletteVariant) {
        headSprites = new SpriteEffect[4];
        for (int i = 0; i < headSprites.length; i++) {
            headSprites[i] = new SpriteEffect(4, 100, 350, ImageStore.get(paletteVariant), 161, 129, 189, 158, parts[i], (byte) 2);
        }
    }

    /**
     * altMode changes only the final byte argument, 2 instead of 3.
     */
    private void createLegSprites(int paletteVariant, boolean altMode) {
        legSprites = new SpriteEffect[4];
        for (int i = 0; i < legSprites.length; i++) {
            if (altMode) {
                legSprites[i] = new SpriteEffect(6, 100, 250, ImageStore.get(paletteVariant), 145, 0, 174, 31, parts[i], (byte) 2);
            } else {
                legSprites[i] = new SpriteEffect(6, 100, 250, ImageStore.get(paletteVariant), 145, 0, 174, 31, parts[i], (byte) 3);
            }
        }
    }

    /**
     * Sensors are created for every start mode, including values that match no case.
     */
    private void createSensors(int paletteVariant) {
        sensors = new SensorEffect[4];
        for (int i = 0; i < sensors.length; i++) {
            sensors[i] = new SensorEffect(20, ImageStore.get(paletteVariant), parts[i]);
        }
    }
}
