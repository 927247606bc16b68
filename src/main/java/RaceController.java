/*
 * Runs the player's race on an endless track built from four chained track segments held in a
 * sliding window. start seeds the random source and builds the window. update moves the boat along
 * the front segment; once that segment is passed, it drops the segment, shifts the rest forward
 * and builds a new one at the back. render queues the boat, segments and sprites for drawing. All
 * state is static, so initialize must run before start, and stop releases the segments and loader
 * between races.
 */
import java.util.Random;

public final class RaceController {

    private static int seed;
    /**
     * Counts segments dropped since start; new segment numbers are derived from it.
     */
    private static long tick;
    private static Random random;
    public static ModelInstance[] segments;
    public static Widget playerBoat;
    private static Widget2 cachedState;
    private static Transform3D terrain;
    /**
     * Distance along the front segment's path passed to collideAlongPath each frame; a
     * non-positive result from that call means the segment was passed.
     */
    private static int trackDistance;
    /**
     * Two slots: index 0 is what getSteer returns, index 1 what getPower returns.
     */
    private static int[] controls;
    private static Behavior cameraView;
    private static Behavior nextView;
    private static Behavior spareView;
    private static Listener staticSprites;
    private static Listener debrisSprites;
    /**
     * Set once the boat has been signalled to explode, so the signal is sent only once per race.
     */
    private static boolean exploded;
    private static LevelLoader loader;
    private static int loadIndex;
    /**
     * offsetX and offsetY hold the negated X and Z origin of the front segment and change whenever
     * the window shifts.
     */
    public static long offsetX;
    public static long offsetY;
    private static Listener overlaySprites;
    private static Actor gameTimer;
    /**
     * Lives change applied to the game timer when a sprite whose getTimer() is 3 or 9 is hit.
     */
    private static int penalty;
    /**
     * 0 when steering did not change this frame, 1 when the steering value fell, 2 when it rose.
     */
    private static short turnState;

    static {
        RaceController.controls = new int[2];
    }

    /**
     * Creates fresh sprite lists and the PlayerUnit timer. start casts the timer to PlayerUnit and
     * setView targets the static list, so this must run first.
     */
    public static void initialize() {
        RaceController.controls[1] = 0;
        RaceController.controls[0] = 0;
        trackDistance = 0;
        terrain = new Transform3D();
        staticSprites = new Listener();
        gameTimer = new PlayerUnit();
        (RaceController.overlaySprites = new Listener()).addChild(gameTimer);
        debrisSprites = new Listener();
        exploded = false;
        penalty = 0;
        RaceController.turnState = 0;
    }

    /**
     * Hands the camera the static sprite list; call after initialize so it gets the current list.
     */
    public static void setView(Behavior camera) {
        RaceController.cameraView = camera;
        if (RaceController.cameraView != null) {
            RaceController.cameraView.setTarget(RaceController.staticSprites);
        }
    }

    public static Behavior getView() {
        return RaceController.cameraView;
    }

    public static void start(int seed, LevelLoader levelLoader) {
        loadIndex = 0;
        tick = 0L;
        loader = levelLoader;
        RaceController.seed = seed;

        // Reusing one Random and reseeding it makes a given seed produce the same draw sequence on
        // each start.
        if (random == null) {
            random = new Random(RaceController.seed);
        } else {
            random.setSeed(RaceController.seed);
        }

        segments = new ModelInstance[4];
        segments[0] = new ModelInstance(random, loader, 0L);

        // Each later segment is built from its predecessor and numbered by its index, so the four
        // are chained front to back.
        for (int idx = 1; idx < segments.length; idx++) {
            segments[idx] = new ModelInstance(random, loader, segments[idx - 1], idx);
            staticSprites.addChildren(segments[idx].getAttachments());
        }

        // Positions are rebased on the front segment's origin before every segment applies its
        // position.
        offsetX = -segments[0].getOriginX();
        offsetY = -segments[0].getOriginZ();
        for (int idx = 0; idx < segments.length; idx++) {
            segments[idx].applyPosition();
        }

        exploded = false;
        cachedState = null;
        RaceController.turnState = 0;
        ((PlayerUnit) gameTimer).setVibrateEnabled(false);

        // The first collision sets the terrain transform and controls from distance 2048 along the
        // front segment and keeps the distance it returns.
        trackDistance = 2048;
        trackDistance = segments[0].collideAlongPath(terrain, controls, trackDistance, false);

        playerBoat.getPrimary().setTranslation(32767, 32767, 32767);
        playerBoat.getPrimary().refresh(false);

        System.gc();
    }

    /**
     * Each call loads the asset slots of one loader component and returns the percentage of
     * components done; with 4 components, successive calls return 25, 50, 75, 100. It returns 0
     * with no loader, no components, or once every component is loaded. start resets the index.
     */
    public static int getLoadProgress() {
        if (loader != null && loader.getComponents() != null && loadIndex != loader.getComponents().length) {
            int[] ids = loader.getComponents()[loadIndex].getSlots();
            for (int idx = 0; ids != null && idx < ids.length; idx++) {
                Assets.loadAsset(loader.getComponents()[loadIndex].getSlots()[idx]);
            }
            loadIndex++;
            return 100 * loadIndex / loader.getComponents().length;
        }
        return 0;
    }

    // The argument is ignored; the penalty is always -10.
    public static void setPenalty(int penalty) {
        RaceController.penalty = -10;
    }

    public static void update(int dt) {
        // The boat's getHeight() value is added to the steering value before collision; n2 keeps
        // that sum so the change made by collideAlongPath can be measured.
        RaceController.controls[0] += RaceController.playerBoat.getHeight();
        int original = controls[1];
        controls[1] = original;
        // Clamp the power value to the range 700..768
        RaceController.controls[1] = RaceController.controls[1] > 768 ? 768 : RaceController.controls[1] < 700 ? 700 : RaceController.controls[1];
        RaceController.turnState = 0;
        final int n2 = RaceController.controls[0];
        int n3;
        // A non-positive result means the boat has passed the front segment, and its magnitude is
        // the overshoot carried into the next one.
        if ((n3 = segments[0].collideAlongPath(terrain, RaceController.controls, trackDistance, false)) <= 0) {
            trackDistance = -n3;
            RaceController.staticSprites.removeChildren(RaceController.segments[0].getAttachments());
            RaceController.segments[0].release();
            RaceController.segments[0] = null;
            // Shifts the window forward one slot so the next segment becomes the front.
            for (int k = 1; k < RaceController.segments.length; ++k) {
                RaceController.segments[k - 1] = RaceController.segments[k];
            }
            // The new back segment is chained to the previous last one and numbered tick plus 3,
            // so numbers grow as tick advances.
            RaceController.segments[RaceController.segments.length - 1] = new ModelInstance(RaceController.random, RaceController.loader, RaceController.segments[RaceController.segments.length - 2], RaceController.tick + RaceController.segments.length - 1L);
            RaceController.staticSprites.addChildren(RaceController.segments[RaceController.segments.length - 1].getAttachments());
            // Rebase on the new front segment, then reposition all four.
            RaceController.offsetX = -RaceController.segments[0].getOriginX();
            RaceController.offsetY = -RaceController.segments[0].getOriginZ();
            for (int l = 0; l < RaceController.segments.length; ++l) {
                RaceController.segments[l].applyPosition();
            }
            // Re-collides with the new front segment using the carried overshoot, so terrain and
            // controls match it before the boat is placed.
            RaceController.segments[0].collideAlongPath(RaceController.terrain, RaceController.controls, RaceController.trackDistance, false);
            ++RaceController.tick;
            SpawnFactory.activateIdle();
        }
        // If the collision lowered the steering value, it is pushed 10 further down and turnState
        // becomes 1. If it raised it, the value goes 10 further up and turnState becomes 2. For
        // example, 300 reduced to 280 ends at 270.
        if (n2 > RaceController.controls[0]) {
            RaceController.turnState = 1;
            RaceController.controls[0] -= 10;
        } else if (n2 < RaceController.controls[0]) {
            RaceController.turnState = 2;
            RaceController.controls[0] += 10;
        }
        // The boat's getWidth() value advances the distance used by the next frame's collision.
        RaceController.trackDistance += RaceController.playerBoat.getWidth();
        RaceController.playerBoat.getPrimary().setTranslationMatrix(RaceController.terrain);
        RaceController.playerBoat.getPrimary().refresh(false);
        // Explosion fires once, when the timer level is zero or below and the boat reports
        // canClose(); start clears the flag.
        if (RaceController.gameTimer.getLevel() <= 0 && !RaceController.exploded && RaceController.playerBoat.canClose()) {
            RaceController.exploded = true;
            System.out.println(new StringBuffer().append("exploding: ").append(RaceController.playerBoat.getSecondary()).toString());
            RaceController.playerBoat.getSecondary().onSignal((byte) 1);
        }
        if (RaceController.cameraView != null) {
            RaceController.cameraView.update(dt);
        }
        if (!RaceController.staticSprites.isEmpty()) {
            RaceController.staticSprites.dispatch(dt);
            final Actor[] array = RaceController.staticSprites.getChildren();
            for (int n4 = 0; array != null && n4 < array.length; ++n4) {
                switch (array[n4].getTimer()) {
                    case 3:
                    case 9: {
                        // The player position is shifted by the current offsets before the hit
                        // test. For kinds 3 and 9, a hit sets the sprite's lives to -1000000 and
                        // applies the penalty to the timer; kind 10 only sets the sprite's lives.
                        if (array[n4].checkHit(getPlayerX() - RaceController.offsetX, getPlayerY() - RaceController.offsetY)) {
                            array[n4].setLives(-1000000);
                            RaceController.gameTimer.setLives(RaceController.penalty);
                        }
                        break;
                    }
                    case 10: {
                        if (array[n4].checkHit(getPlayerX() - RaceController.offsetX, getPlayerY() - RaceController.offsetY)) {
                            array[n4].setLives(-1000000);
                        }
                        break;
                    }
                }
            }
        }
        // Boat input is handled last, after its transform and the sprites are updated for this
        // frame.
        RaceController.playerBoat.onKey(dt);
    }

    public static void render() {
        // Queues the boat and every segment's draw list, flushes the camera and each static sprite
        // model, then queues each debris renderer and its collider when present.
        GameConfig.gameLogic.attachRenderable(RaceController.playerBoat.getPrimary());
        for (int n = 0; n < RaceController.segments.length; ++n) {
            GameConfig.gameLogic.attachRenderable(RaceController.segments[n].drawList);
        }
        if (RaceController.cameraView != null) {
            RaceController.cameraView.flush();
        }
        if (!RaceController.staticSprites.isEmpty()) {
            final Actor[] array = RaceController.staticSprites.getChildren();
            for (int n2 = 0; n2 < array.length; ++n2) {
                if (array[n2].getModel() != null) {
                    array[n2].getModel().flush();
                }
            }
        }
        if (!RaceController.debrisSprites.isEmpty()) {
            final Actor[] array2 = RaceController.debrisSprites.getChildren();
            for (int n3 = 0; n3 < array2.length; ++n3) {
                GameConfig.gameLogic.attachRenderable(array2[n3].getRenderer());
                if (array2[n3].getCollider() != null) {
                    GameConfig.gameLogic.attachRenderable(array2[n3].getCollider());
                }
            }
        }
    }

    public static void applyCamera() {
        if (cameraView != null) {
            cameraView.addShot(RaceController.playerBoat.getSecondaryAt(0));
        }
    }

    public static void stop() {
        // Releases each segment and disposes its draw list before the array is dropped.
        // staticSprites must exist here, so initialize must have run.
        if (segments != null) {
            for (int i = 0; i < segments.length; ++i) {
                if (segments[i] != null) {
                    final ModelInstance modelInstance;
                    (modelInstance = segments[i]).release();
                    if (modelInstance.drawList != null) {
                        modelInstance.drawList.dispose();
                    }
                    modelInstance.drawList = null;
                    segments[i] = null;
                }
            }
        }
        segments = null;
        RaceController.controls[1] = 0;
        RaceController.controls[0] = 0;
        trackDistance = 0;
        cameraView = null;
        nextView = null;
        spareView = null;
        staticSprites.clear();
        debrisSprites.clear();
        offsetX = 0L;
        offsetY = 0L;
        if (loader != null) {
            loader.dispose();
        }
        loader = null;
    }

    public static Listener getStaticSprites() {
        return RaceController.staticSprites;
    }

    public static long getTick() {
        return RaceController.tick;
    }

    public static void setLoader(LevelLoader levelLoader) {
        RaceController.loader = levelLoader;
    }

    public static int getViewX() {
        return getPlayerX();
    }

    public static int getViewZ() {
        return getPlayerY();
    }

    public static long getTrackOffset() {
        return getTick();
    }

    public static int getPlayerX() {
        return RaceController.playerBoat.getSecondary().getScaleX();
    }

    public static int getPlayerAngle() {
        return RaceController.playerBoat.getSecondary().getScaleY();
    }

    public static int getPlayerY() {
        return RaceController.playerBoat.getSecondary().getScaleZ();
    }

    public static boolean isExploded() {
        return RaceController.exploded;
    }

    public static Actor getGameTimer() {
        return RaceController.gameTimer;
    }

    public static Listener getOverlaySprites() {
        return RaceController.overlaySprites;
    }

    public static Listener getDebrisSprites() {
        return RaceController.debrisSprites;
    }

    public static Widget2 getPlayerState() {
        return RaceController.playerBoat.getSecondary();
    }

    public static int getSteer() {
        return RaceController.controls[0];
    }

    public static int getPower() {
        return RaceController.controls[1];
    }

    public static short getTurnState() {
        return RaceController.turnState;
    }

    /**
     * Needs a non-null camera view set through setView.
     */
    public static byte getCameraMode() {
        return cameraView.getMode();
    }
}
