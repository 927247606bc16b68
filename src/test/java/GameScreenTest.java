/*
 * Plays game 1 inside the headless emulator. The set-up boots JukeBoxMIDlet, answers the
 * launcher's start-up questions with key presses, moves the carousel one place right and fires. It
 * then waits for gameState 2 and an idle input handler before taking the launcher's canvas field
 * as the GameScreen. Tests either send keyPressed/keyReleased pairs to that screen, or read and
 * change the static game state in RaceController and GameConfig, reaching private fields by
 * reflection. The tear-down ends the launcher's loop before the MIDlet is destroyed, so that no
 * loop from one test outlives it into the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Game 1's jobs, started from JukeBoxMIDlet's carousel in MicroEmulator (headless, in-process)
 * and played with key events on the GameScreen the launcher created; each test reads the state
 * that results. The rule tests pause the game first, so the launcher's thread leaves the world
 * alone while they call into it.
 */
public class GameScreenTest {
    /**
     * Raw key codes handed straight to keyPressed and keyReleased. Within the game, RIGHT_SOFT
     * opens the pause menu and closes it again, and FIRE both shoots and picks the marked menu
     * item.
     */
    private static final int RIGHT_SOFT = -7, LEFT_SOFT = -6, FIRE = -5, RIGHT = -4, LEFT = -3, DOWN = -2, UP = -1;
    private JukeBoxMIDlet midlet;
    /**
     * Set by fireIntoGame1 from the launcher's canvas field, which holds the GameScreen once a
     * game has started.
     */
    private GameScreen game;

    /**
     * Polled by waitFor; holds() may throw because most conditions read private fields by
     * reflection.
     */
    interface Condition {
        boolean holds() throws Exception;
    }

    // ---- the launcher, as JukeBoxLauncherTest drives it ----

    private void startLauncher() throws Exception {
        set(JukeBoxMIDlet.class, null, "exiting", Boolean.FALSE);
        // These flags are static, so a previous test in the same JVM could have left them set;
        // each run starts with music off and no MIDI start pending.
        Flags.musicEnabled = false;
        Flags.midiBusy = false;
        // A null request list means any URL the MIDlet asks the platform to open is not recorded.
        midlet = (JukeBoxMIDlet) InProcessEmulator.start("MIDlet-1: JukeBox, , JukeBoxMIDlet\nzc-ac-enabled: false\n", null);
    }

    private Object launcherCanvas() throws Exception {
        return get(JukeBoxMIDlet.class, midlet, "canvas");
    }

    private int gameState() throws Exception {
        return ((Integer) get(JukeBoxMIDlet.class, midlet, "gameState")).intValue();
    }

    /**
     * Waits up to 10 s. The instanceof check keeps this false while the canvas field holds the
     * GameScreen, so it can also wait for the launcher to come back after a quit.
     */
    private void waitLauncherState(final int state) throws Exception {
        assertTrue(waitFor(new Condition() {
            public boolean holds() throws Exception {
                Object c = launcherCanvas();
                return c instanceof JukeBoxCanvas && ((Integer) get(JukeBoxCanvas.class, c, "state")).intValue() == state;
            }
        }, 10000));
        // Gives the new screen time to run before the next key arrives.
        Thread.sleep(300);
    }

    private void pressLauncher(int key) throws Exception {
        InProcessEmulator.press((JukeBoxCanvas) launcherCanvas(), key);
    }

    /** Fire on the carousel's current game, then wait until game 1 runs its gameplay. */
    private void fireIntoGame1() throws Exception {
        // FIRE starts whichever game the carousel shows; gameState 2 is the value the tests treat
        // as the game's gameplay running.
        pressLauncher(FIRE);
        assertTrue(waitFor(new Condition() {
            public boolean holds() throws Exception {
                return gameState() == 2;
            }
        }, 5000));
        // one loading screen: game 1's own spinner, the launcher's is stopped
        assertFalse("launcher loading", ((ScreenManager) get(JukeBoxMIDlet.class, midlet, "screenManager")).running);
        game = (GameScreen) launcherCanvas();
        // An idle input handler is taken as the sign that the game has finished loading its scene;
        // key presses sent earlier could land during the load.
        assertTrue(waitFor(new Condition() {
            public boolean holds() {
                return GameConfig.inputHandler != null && GameConfig.inputHandler.isIdle();
            }
        }, 10000));
    }

    /**
     * Launcher states in order: 0 intro, 7 language menu (FIRE keeps English), 9 sound question
     * and 8 controller question (DOWN then FIRE answers no to each), and 1 the carousel.
     */
    @Before
    public void openGame1() throws Exception {
        startLauncher();
        waitLauncherState(0);
        // Ends the splash by setting its timer rather than pressing a key.
        InProcessEmulator.skipSplash((JukeBoxCanvas) launcherCanvas());
        waitLauncherState(7);
        pressLauncher(FIRE);
        waitLauncherState(9);
        pressLauncher(DOWN);
        pressLauncher(FIRE);
        waitLauncherState(8);
        pressLauncher(DOWN);
        pressLauncher(FIRE);
        waitLauncherState(1);
        Thread.sleep(800);
        // The 800 ms before and 1200 ms after let the carousel settle and then finish its slide,
        // so game 1 is current when fireIntoGame1 presses FIRE.
        pressLauncher(RIGHT);
        Thread.sleep(1200);
        fireIntoGame1();
    }

    @After
    public void stop() throws Exception {
        // midlet stays null if start-up failed before the assignment, and then there is nothing to
        // stop.
        if (midlet != null) {
            InProcessEmulator.stop(midlet);
        }
    }

    // ---- helpers ----

    private static Object get(Class<?> c, Object o, String name) throws Exception {
        // A null object reads a static field.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void set(Class<?> c, Object o, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    /**
     * Checks every 20 ms until the deadline. It checks once more after the loop, so a condition
     * that comes true just as time runs out still passes; for example, 5000 ms gives about 250
     * checks. It returns false on a timeout and leaves the failure to the caller's assertTrue.
     */
    private static boolean waitFor(Condition condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (condition.holds()) {
                return true;
            }
            Thread.sleep(20);
        }
        return condition.holds();
    }

    /**
     * The key stays down 60 ms and the method then waits 150 ms, giving the game's loop time to
     * act on one press before the next arrives.
     */
    private void press(int key) throws Exception {
        game.keyPressed(key);
        Thread.sleep(60);
        game.keyReleased(key);
        Thread.sleep(150);
    }

    /**
     * Keeps the key down for the whole period; the steering test uses this to steer continuously
     * for 2.5 s.
     */
    private void hold(int key, long ms) throws Exception {
        game.keyPressed(key);
        Thread.sleep(ms);
        game.keyReleased(key);
    }

    private Context context() {
        // The cast fails if slot 2 holds some other actor; the first test checks that it is a
        // Context.
        return (Context) GameConfig.actors[2];
    }

    private void pause() throws Exception {
        press(RIGHT_SOFT);
        assertTrue(context().isPaused());
        // Lets a frame already in progress finish before the test touches the world.
        Thread.sleep(500);
    }

    private int energy() {
        // The player's energy is read as the level of the game timer; a fresh game starts at 1000.
        return RaceController.getGameTimer().getLevel();
    }

    /**
     * Returns the first live enemy with a collider, or null if there is none or the child array is
     * null. Units whose timer is 10 are skipped; elsewhere the timer is used as an index into
     * stageBestTimes.
     */
    private Actor firstEnemy() {
        Actor[] units = RaceController.getStaticSprites().getChildren();
        for (int i = 0; units != null && i < units.length; i++) {
            if (units[i].getTimer() != 10 && units[i].getLevel() > 0 && units[i].getCollider() != null) {
                return units[i];
            }
        }
        return null;
    }

    // ---- one test a job ----

    @Test
    public void opensTheGameplayInEndlessModeAndStopsTheSpinner() throws Exception {
        assertTrue(GameConfig.actors[2] instanceof Context);
        // Difficulty 8 or more is what this test takes as endless mode.
        assertTrue(GameConfig.difficulty >= 8);
        assertEquals(1000, energy());
        // The spinner is the LoadingThread held in the renderer field of the input handler; it
        // must have stopped once the game runs.
        Object spinner = get(SceneManager.class, GameConfig.inputHandler, "renderer");
        assertFalse(((Boolean) get(LoadingThread.class, spinner, "running")).booleanValue());
    }

    @Test
    public void terrainScrollsFromTheLevelTilesAndEnemiesAppear() throws Exception {
        final long start = RaceController.getTick();
        // GameConfig.lives is used here as a running count of spawned units, so the wait needs it
        // to rise above its value at the start.
        final int spawned = GameConfig.lives;
        assertTrue(waitFor(new Condition() {
            public boolean holds() {
                return RaceController.getTick() >= start + 2 && GameConfig.lives > spawned;
            }
        }, 20000));
        // Every level tile slot must be filled once the terrain is scrolling.
        for (int i = 0; i < RaceController.segments.length; i++) {
            assertNotNull(RaceController.segments[i]);
        }
    }

    /**
     * How far right of the path's centre line the helicopter's frame is, seen by its camera (read
     * between two frames: tick holds the canvas's lock).
     */
    private int sideways() throws Exception {
        synchronized (game) {
            Transform3D centre = new Transform3D();
            // The centre point is looked up at trackDistance minus the helicopter's width.
            int distance = ((Integer) get(RaceController.class, null, "trackDistance")).intValue() - RaceController.playerBoat.getWidth();
            RaceController.segments[0].collideAlongPath(centre, new int[] { 0, 700 }, distance, false);
            Widget2 frame = RaceController.playerBoat.getPrimary();
            Widget2 camera = RaceController.playerBoat.getState();
            // Dot product of the frame's x/z offset from the centre with the camera's x/z shear,
            // in 12-bit fixed point: shifting right by 12 divides by 4096. For example, an offset
            // of 1000 on x with a shear of 4096 on x and 0 on z gives 1000. Positive means right
            // of the centre line.
            return (frame.getScaleX() - centre.getX()) * camera.getShearX() + (frame.getScaleZ() - centre.getZ()) * camera.getShearZ() >> 12;
        }
    }

    /**
     * Each steering result is checked against about 1500, well below the 2500 that unbounded
     * steering would reach.
     */
    @Test
    public void helicopterSteersToTheCamerasSidesWithinThePathEdgesAtThePathsAltitude() throws Exception {
        // unbounded, 2.5 s of steering at one unit a millisecond would reach about 2500
        hold(RIGHT, 2500);
        int right = sideways();
        assertTrue("right " + right, right > 0 && right < 1500);
        synchronized (game) {
            // The helicopter's height must match the path's height at the player's position.
            assertEquals(RaceController.playerBoat.getPrimary().getScaleY(), RaceController.getPlayerState().getScaleY());
        }
        // Starting from the right-hand offset, 2.5 s of steering left must carry the helicopter
        // past the centre line to the left.
        hold(LEFT, 2500);
        int left = sideways();
        assertTrue("left " + left, left < 0 && left > -1500);
    }

    @Test
    public void fireShootsThePlayersWeapon() throws Exception {
        // The weapon's Behavior must be idle before FIRE so that the wait below proves the key
        // started it.
        assertFalse(RaceController.getView().isActive());
        game.keyPressed(FIRE);
        assertTrue(waitFor(new Condition() {
            public boolean holds() {
                return RaceController.getView().isActive();
            }
        }, 2000));
        game.keyReleased(FIRE);
    }

    @Test
    public void enemiesFireAndExplodeWhenShotDown() throws Exception {
        // Waits up to 20 s for any enemy whose weapon Behavior is active, meaning it has fired.
        assertTrue(waitFor(new Condition() {
            public boolean holds() {
                Actor[] units = RaceController.getStaticSprites().getChildren();
                for (int i = 0; units != null && i < units.length; i++) {
                    if (units[i].getModel() != null && units[i].getModel().isActive()) {
                        return true;
                    }
                }
                return false;
            }
        }, 20000));
        pause();
        Actor enemy = firstEnemy();
        assertNotNull(enemy);
        // levelIndex serves as the total kill count, and stageBestTimes counts kills per type,
        // indexed by the unit's timer.
        int kills = GameConfig.levelIndex;
        int ofType = GameConfig.stageBestTimes[enemy.getTimer()];
        // Damage this large destroys the enemy in one call, so both counters rise by exactly one.
        enemy.setLives(-1000000);
        assertEquals(kills + 1, GameConfig.levelIndex);
        assertEquals(ofType + 1, GameConfig.stageBestTimes[enemy.getTimer()]);
        // The enemy's collider widget being shown is what the test takes as its explosion.
        assertTrue(enemy.getCollider().isVisible());
    }

    @Test
    public void deathExplodesTheHelicopterAndEndsInTheGameOverMenu() throws Exception {
        // 5000 damage is more than the 1000 starting energy, so the helicopter has to explode.
        RaceController.getGameTimer().setLives(-5000);
        assertTrue(waitFor(new Condition() {
            public boolean holds() {
                return RaceController.isExploded();
            }
        }, 2000));
        assertTrue(waitFor(new Condition() {
            public boolean holds() {
                return context().isGameOver();
            }
        }, 5000));
        // Once the game-over menu is up the tick must stop, so the world is no longer advancing.
        long tick = RaceController.getTick();
        Thread.sleep(500);
        assertEquals(tick, RaceController.getTick());
    }

    /**
     * In the pause menu, one step down is sound and two steps down is what the test treats as
     * vibration (GameConfig.musicEnabled). Three steps down from where the menu opens is restart,
     * and one step up is quit.
     */
    @Test
    public void pauseMenuTogglesSoundAndVibrationAndRestarts() throws Exception {
        boolean sound = GameConfig.soundEnabled;
        boolean vibration = GameConfig.musicEnabled;
        pause();
        press(DOWN);
        press(FIRE);
        assertEquals(!sound, GameConfig.soundEnabled);
        press(DOWN);
        press(FIRE);
        assertEquals(!vibration, GameConfig.musicEnabled);
        press(RIGHT_SOFT);
        assertTrue(waitFor(new Condition() {
            public boolean holds() {
                return !context().isPaused();
            }
        }, 3000));
        pause();
        // 5 works as a marker: restarting must clear the kill count back to 0.
        GameConfig.levelIndex = 5;
        press(DOWN);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        assertTrue(waitFor(new Condition() {
            public boolean holds() {
                return GameConfig.levelIndex == 0 && GameConfig.inputHandler.isIdle() && !context().isPaused();
            }
        }, 8000));
        // A restart refills the energy to its starting 1000.
        assertEquals(1000, energy());
    }

    @Test
    public void quitReturnsToTheLauncherAndGame1StartsAgain() throws Exception {
        pause();
        press(UP);
        press(FIRE);
        assertTrue(waitFor(new Condition() {
            public boolean holds() throws Exception {
                return gameState() == 0;
            }
        }, 5000));
        // Quitting releases the level tiles; fireIntoGame1 later checks that a new start builds
        // them again.
        assertNull(RaceController.segments);
        // State 6 shows the game's four teaser pages, each passed with the right soft key; state 5
        // is the info box, and one more right soft key returns to the carousel (state 1).
        waitLauncherState(6);
        for (int page = 0; page < 4; ++page) {
            Thread.sleep(800);
            pressLauncher(RIGHT_SOFT);
        }
        waitLauncherState(5);
        pressLauncher(RIGHT_SOFT);
        waitLauncherState(1);
        Thread.sleep(800);
        // The carousel still shows game 1 after a quit, so FIRE can be pressed again without
        // moving right.
        fireIntoGame1();
        assertEquals(1000, energy());
        assertNotNull(RaceController.segments);
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void endlessModeSpawnsNothingBeforeTickThreeAndEverythingFromTickForty() throws Exception {
        pause();
        Input2 list = new Input2();
        // At tick 2 a spawn returns nothing. From tick 40 every tick tried here, 40 to 49, returns
        // a unit.
        assertNull(SpawnFactory.spawn(1, 0, 0, 0, 0, 0, 0, list, 2L));
        for (int i = 0; i < 10; i++) {
            assertNotNull(SpawnFactory.spawn(1, 0, 0, 0, 0, 0, 0, list, 40L + i));
        }
    }

    @Test
    public void crashingIntoThePlayerDestroysTheEnemyAndCostsEnergy() throws Exception {
        pause();
        final int[] hit = new int[1];
        // A stub enemy that always reports a hit, has type 3 and level 100, and adds any damage it
        // receives to hit[0].
        Actor crasher = new Actor() {
            public int getSpeed() { return 0; }
            public int getLives() { return 0; }
            public void setLives(int lives) { hit[0] += lives; }
            public void setSpeed(int speed) { }
            public void spawn(int x, int y, int z, int rx, int ry, int rz, Input2 input, long tick) { }
            public void attach(Listener listener) { }
            public int getScore() { return 0; }
            public Widget2 getCollider() { return null; }
            public Widget2 getRenderer() { return null; }
            public boolean isActive() { return false; }
            public boolean isDead() { return true; }
            public boolean checkHit(long x, long z) { return true; }
            public Behavior getModel() { return null; }
            public int getLevel() { return 100; }
            public void setLevel(int delta) { }
            public int getTimer() { return 3; }
            public void update() { }
        };
        RaceController.getStaticSprites().addChild(crasher);
        int before = energy();
        // One world step runs the collision. The stub is then removed so it does not stay among
        // the static sprites.
        RaceController.update(1);
        RaceController.getStaticSprites().removeChild(crasher);
        // The crasher takes the same 1000000 damage as a shot-down enemy, and the player loses 10
        // energy.
        assertEquals(-1000000, hit[0]);
        assertEquals(before - 10, energy());
    }

    @Test
    public void shieldKeepsDamageOffAndEnergyAtZeroExplodes() throws Exception {
        pause();
        PlayerUnit player = (PlayerUnit) RaceController.getGameTimer();
        int start = energy();
        ((PlayerHelicopter) RaceController.playerBoat).activate();
        // With the shield active, 300 damage leaves the energy unchanged.
        player.setLives(-300);
        assertEquals(start, energy());
        // After setVibrateEnabled(false), the same damage lands in full.
        player.setVibrateEnabled(false);
        player.setLives(-300);
        assertEquals(start - 300, energy());
        player.setLives(-energy());
        // Reaching zero energy does not explode the helicopter at once; the next update call does.
        assertFalse(RaceController.isExploded());
        RaceController.update(1);
        assertTrue(RaceController.isExploded());
    }

    @Test
    public void weaponLevelsFireOneToFourShotsAtOnce() throws Exception {
        pause();
        Behavior weapon = RaceController.getView();
        // Weapon modes 0 to 4 fire 1, 2, 3, 2 and 4 shots; for example, mode 3 fires two.
        int[] expected = { 1, 2, 3, 2, 4 };
        for (int mode = 0; mode < expected.length; mode++) {
            weapon.reset();
            set(Behavior.class, weapon, "cooldown", Integer.valueOf(0));
            weapon.setMode((byte) mode);
            weapon.addShot(RaceController.playerBoat.getSecondaryAt(0));
            int[] lifetimes = (int[]) get(Behavior.class, weapon, "lifetimes");
            int shots = 0;
            // Each positive lifetime counts as one live shot.
            for (int i = 0; i < lifetimes.length; i++) {
                if (lifetimes[i] > 0) {
                    shots++;
                }
            }
            assertEquals("weapon level " + mode, expected[mode], shots);
        }
    }
}
