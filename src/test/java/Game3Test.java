/*
 * Drives the rally race of Game 3 end to end inside an in-process MicroEmulator and checks its
 * behaviour through the race scene's state. Each test starts the JukeBox MIDlet, launches game 3
 * and waits for the race flag before acting. It then sends key presses and releases to the active
 * canvas, moves the car directly, or sets damage values. Results are read back through bits of the
 * scene's state word, static fields of the game classes, and private fields read by reflection.
 * Timing rests on sleeps, so each step leaves the game thread time to act on the last one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;

/**
 * Game 3's jobs: JukeBoxMIDlet (in MicroEmulator, headless, in-process) starts the rally race as
 * the launcher does, keys go to PuzzleCanvas, and each test reads the race scene's state.
 */
public class Game3Test {
    /**
     * Negative codes are the device's game and soft keys; 48 and 35 are the character codes for
     * '0' and '#'.
     */
    private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7,
            KEY0 = 48, POUND = 35;
    /** The course's checkpoint cells in order: the corners of a loop on cells 1 to 3 round the walled centre, ending at the start. */
    private static final int[][] ROUTE = { {3, 1}, {3, 3}, {1, 3}, {1, 1} };
    /**
     * Set by start and stopped after each test.
     */
    private JukeBoxMIDlet midlet;

    /**
     * Static fields outlive each test in the shared JVM, so the exit and pause flags and the music
     * setting are reset before every launch.
     */
    private void start() throws Exception {
        midlet = (JukeBoxMIDlet) InProcessEmulator.start("MIDlet-1: JukeBox, , JukeBoxMIDlet\nMIDlet-Version: 1.0\nzc-ac-enabled: false\n", null);
        set(JukeBoxMIDlet.class, null, "exiting", Boolean.FALSE);
        JukeBoxMIDlet.paused = false;
        Flags.musicEnabled = true;
        launch();
    }

    /**
     * The 30 rounds of 50 ms give about 1.5 s in which a dead game thread is replaced while the
     * race loads.
     */
    private void launch() throws Exception {
        midlet.startGame(3);
        midlet.createThread();
        for (int i = 0; i < 30; i++) {
            revive();
            Thread.sleep(50);
        }
    }

    /** The launcher's thread can die drawing its menu while startGame releases it; runs a new one. */
    private void revive() throws Exception {
        // Private fields are read by reflection because the MIDlet does not expose its thread or
        // canvas.
        Thread t = (Thread) get(JukeBoxMIDlet.class, midlet, "gameThread");
        // A new thread is started only when the old one has died and the race canvas is current,
        // so a thread that is running, or the launcher's own canvas, is left alone.
        if (t != null && !t.isAlive() && get(JukeBoxMIDlet.class, midlet, "canvas") instanceof PuzzleCanvas) {
            set(JukeBoxMIDlet.class, midlet, "gameThread", null);
            midlet.createThread();
        }
    }

    /**
     * Runs after every test, even a failed one, so no emulator instance carries over into the next
     * test.
     */
    @After
    public void stop() throws Exception {
        if (midlet != null) {
            InProcessEmulator.stop(midlet);
        }
    }

    /**
     * Reads a declared, possibly private, field of class c; pass null as o for a static field.
     */
    static Object get(Class<?> c, Object o, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Writes a declared field the same way, with null as o for a static field.
     */
    static void set(Class<?> c, Object o, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    /**
     * The race scene sits in slot 3 of Game.carModels, the same number that was passed to
     * startGame.
     */
    private ReplayScreen race() {
        return (ReplayScreen) Game.carModels[3];
    }

    /**
     * The scene's state word; the tests read single bits of it, such as 16 once the race runs and
     * 2 while paused.
     */
    private long flags() {
        return race().getState();
    }

    /** Waits until any of the scene flags is set. */
    private boolean waitFlag(long bits, int ms) throws Exception {
        // Polls every 20 ms for at most ms / 20 rounds, so 60000 gives 3000 polls, and keeps
        // reviving the game thread while it waits.
        for (int i = 0; i < ms / 20 && (flags() & bits) == 0; ++i) {
            revive();
            Thread.sleep(20);
        }
        // The flags are checked once more after the loop, so a bit that is set during the last
        // sleep still counts.
        return (flags() & bits) != 0;
    }

    private void press(int key) throws Exception {
        // The key is held for 120 ms so the game loop sees it down, then the test waits 200 ms for
        // the scene to react to the release.
        Game.activeScene.keyPressed(key);
        Thread.sleep(120);
        Game.activeScene.keyReleased(key);
        Thread.sleep(200);
    }

    private Kart car() throws Exception {
        return (Kart) get(ReplayScreen.class, race(), "renderer");
    }

    /**
     * Holds a key for a given time and then waits 100 ms after the release.
     */
    private void hold(int key, int ms) throws Exception {
        Game.activeScene.keyPressed(key);
        Thread.sleep(ms);
        Game.activeScene.keyReleased(key);
        Thread.sleep(100);
    }

    /** Menu key: pressed, then time for the page's slide. */
    private void menu(int key) throws Exception {
        // A menu step takes about 720 ms in all: 120 ms held, 200 ms after release and 400 ms for
        // the slide.
        press(key);
        Thread.sleep(400);
    }

    /**
     * The pause menu; its current page index tells which submenu or confirmation is shown.
     */
    private StateMachine pauseMenu() throws Exception {
        return (StateMachine) get(ReplayScreen.class, race(), "replayMenu");
    }

    private int page(StateMachine m) {
        return m.getCurrentIndex();
    }

    /** Puts the car at the centre of a track cell, facing along +X as at the start. */
    private void placeAt(int cellX, int cellY) throws Exception {
        // Heading 1024 faces +X; placeAt(3, 1) therefore puts the car at x 12288, z 4096 facing
        // +X.
        placeAt(cellX, cellY, 1024);
    }

    private void placeAt(int cellX, int cellY, int heading) throws Exception {
        Matrix3D m = new Matrix3D();
        // Only the rotation about the vertical axis is set; adding 2048 to 1024 gives the reverse
        // heading the wrong-way test uses.
        m.setAngles(0, heading, 0);
        // One track cell is 4096 units wide; the current height is kept so the car is moved only
        // across the ground.
        m.setTranslation(cellX * 4096, Kart.getPosition().y, cellY * 4096);
        car().applyMatrix(m);
        // The 250 ms let the game loop see the new position, for instance to count a checkpoint.
        Thread.sleep(250);
    }

    private void selectIcon(int icon) throws Exception {
        // Presses RIGHT at most six times until the replay bar's selected icon equals the wanted
        // one.
        for (int i = 0; i < 6 && ((Number) get(ReplayScreen.class, race(), "selectedIcon")).intValue() != icon; i++) press(RIGHT);
        assertEquals(icon, ((Number) get(ReplayScreen.class, race(), "selectedIcon")).intValue());
    }

    /**
     * Starts the game and waits up to a minute for bit 16, which the countdown test shows is set
     * once the race has started.
     */
    private void racing() throws Exception {
        start();
        assertTrue(waitFlag(16L, 60000));
    }

    @Test
    public void opensWithLoadingBarThenRaceScene() throws Exception {
        start();
        // Right after start the loading screen's thread exists, before the race bit is set.
        assertNotNull(get(LoadingScreen.class, Game.hudState, "thread"));
        assertTrue(get(JukeBoxMIDlet.class, midlet, "canvas") instanceof PuzzleCanvas);
        assertTrue(Game.activeScene == get(JukeBoxMIDlet.class, midlet, "canvas"));
        assertNotNull(Game.hudState);
        assertTrue(waitFlag(16L, 60000));
        assertTrue(Game.carController.getCurrentScene() == race());
        // Bit 1 is expected in the state word once the race is running.
        assertEquals(1L, flags() & 1L);
    }

    @Test
    public void startLightsCountDownThenGreenStartsRaceMusic() throws Exception {
        start();
        // Bit 8 is set during the start lights; SoundPlayer.trafficVisible is still false then.
        assertTrue(waitFlag(8L, 20000));
        assertFalse(SoundPlayer.trafficVisible);
        assertTrue(waitFlag(16L, 6000));
        assertTrue(SoundPlayer.trafficVisible);
        // At green, bit 8 is cleared, bit 16 is set and the sound manager plays track 1.
        assertEquals(0L, flags() & 8L);
        assertEquals(1, ((Number) get(SoundManager.class, Game.screenManager, "currentTrack")).intValue());
    }

    @Test
    public void drivesAcceleratesBrakesReversesAndSteers() throws Exception {
        racing();
        // No key is pressed yet, yet the car is expected to have gone more than 100 units along X
        // after 1.5 s.
        float x0 = Kart.getX();
        Thread.sleep(1500);
        assertTrue(Kart.getX() > x0 + 100);
        int fast = Kart.getSpeed();
        assertTrue(fast > 0);
        Game.activeScene.keyPressed(UP);
        int top = fast;
        int speed = fast;
        // Holding UP slows the car down and then drives it backwards; the loop stops once speed
        // turns negative, or after 300 polls of 50 ms.
        for (int i = 0; i < 300 && speed >= 0; i++) {
            Thread.sleep(50);
            speed = Kart.getSpeed();
            top = Math.max(top, speed);
        }
        Game.activeScene.keyReleased(UP);
        assertTrue(top > 0);
        assertTrue(speed < 0);
        Game.activeScene.keyPressed(LEFT);
        // LEFT must drive the steering angle positive, and RIGHT below zero, each within 100 polls
        // of 30 ms.
        for (int i = 0; i < 100 && car().getSteerAngle() <= 0; i++) {
            Thread.sleep(30);
        }
        assertTrue(car().getSteerAngle() > 0);
        Game.activeScene.keyReleased(LEFT);
        Game.activeScene.keyPressed(RIGHT);
        for (int i = 0; i < 100 && car().getSteerAngle() >= 0; i++) {
            Thread.sleep(30);
        }
        assertTrue(car().getSteerAngle() < 0);
        Game.activeScene.keyReleased(RIGHT);
    }

    @Test
    public void reversingOntoTheRunOffFadesOutAndPutsTheCarBackOnThePath() throws Exception {
        racing();
        Game.activeScene.keyPressed(UP);
        // Reversing from the start leaves the track, which sets bit 256; the key is released
        // whatever the result so the car stops reversing.
        boolean off = waitFlag(256L, 15000);
        Game.activeScene.keyReleased(UP);
        assertTrue(off);
        assertTrue(waitFlag(512L, 3000));
        // 0x300 is bits 256 and 512 together; both must clear once the fade has ended and the car
        // has been put back.
        for (int i = 0; i < 150 && (flags() & 0x300L) != 0; i++) Thread.sleep(20);
        assertEquals(0L, flags() & 0x300L);
        // After the reset the car is back on the path, more than half a cell along X, and moving
        // forward again.
        assertTrue(Kart.getX() > 2048);
        assertTrue(Kart.getAltX() - Kart.getX() > 300);
        assertTrue(CarModel.initialPose()[0] > 0);
        for (int i = 0; i < 100 && Kart.getSpeed() <= 0; i++) Thread.sleep(20);
        assertTrue(Kart.getSpeed() > 0);
    }

    @Test
    public void checkpointsRecordSplitTimesAndShowSigns() throws Exception {
        racing();
        Thread.sleep(500);
        // (3, 1) is the first checkpoint, so one checkpoint is counted, its split time is stored
        // in slot 0 and sign type 3 is shown.
        placeAt(3, 1);
        assertEquals(1, ((TrackPlayer) get(ReplayScreen.class, race(), "trackPlayer")).getCount());
        assertTrue(SoundPlayer.slotTimes[0] > 0);
        assertEquals(3, ((Number) get(SoundPlayer.class, null, "signType")).intValue());
        assertTrue(((TrackPlayer) get(ReplayScreen.class, race(), "trackPlayer")).getProgress() > 0);
    }

    @Test
    public void facingBackAlongThePathShowsTheWrongWayWarning() throws Exception {
        racing();
        Thread.sleep(500);
        assertFalse(((Boolean) get(SoundPlayer.class, null, "showWrongWay")).booleanValue());
        // Heading 1024 + 2048 points the car along -X on the first straight, against the course.
        placeAt(2, 1, 1024 + 2048);
        boolean warned = false;
        // Polls for up to 300 rounds of 10 ms for the warning.
        for (int i = 0; i < 300 && !warned; i++) {
            warned = ((Boolean) get(SoundPlayer.class, null, "showWrongWay")).booleanValue();
            Thread.sleep(10);
        }
        assertTrue(warned);
    }

    @Test
    public void totalledCarOffersRetry() throws Exception {
        racing();
        // Four parts at 25 give a total damage of 100, the level at which the car counts as
        // totalled and bit 64 is set.
        CarModel.setPose(new float[] { 25, 25, 25, 25 });
        assertTrue(waitFlag(64L, 3000));
        StateMachine crash = (StateMachine) get(ReplayScreen.class, race(), "mainMenu");
        assertEquals(0, page(crash));
        // 1700 ms is longer than the 1500 ms before the crash menu shows, so the FIRE press
        // reaches the menu.
        Thread.sleep(1700);
        // FIRE on the first item of the crash menu retries, which clears bit 64, starts the race
        // again and repairs the car to zero damage.
        menu(FIRE);
        for (int i = 0; i < 200 && (flags() & 64L) != 0; i++) Thread.sleep(50);
        assertEquals(0L, flags() & 64L);
        assertTrue(waitFlag(16L, 30000));
        assertEquals(0.0F, car().totalDamage(), 0.01F);
    }

    @Test
    public void aTotalledCarStandsStillUnderItsMenu() throws Exception {
        racing();
        // The car is first let to gather speed, so a car that keeps moving after the crash would
        // show up.
        for (int i = 0; i < 100 && Kart.getSpeed() <= 0; i++) Thread.sleep(20);
        CarModel.setPose(new float[] { 25, 25, 25, 25 });
        assertTrue(waitFlag(64L, 3000));
        // the menu shows 1500 ms after the crash; a car that still drove would gather speed by then
        for (int i = 0; i < 200 && ((Number) get(ReplayScreen.class, race(), "messageTimer")).intValue() > 0; i++) Thread.sleep(20);
        float x = Kart.getX();
        // Game time is used rather than wall time, so the second measured is one the game loop
        // actually ran.
        long t = Game.totalTime;
        for (int i = 0; i < 200 && Game.totalTime < t + 1000; i++) Thread.sleep(20);
        assertEquals(x, Kart.getX(), 5);
    }

    @Test
    public void crashMenuQuitsToTheLauncherAfterConfirming() throws Exception {
        racing();
        CarModel.setPose(new float[] { 25, 25, 25, 25 });
        assertTrue(waitFlag(64L, 3000));
        Thread.sleep(1700);
        // DOWN then FIRE picks the second crash-menu item, which opens the confirmation on page 1;
        // the second DOWN and FIRE confirm and leave.
        menu(DOWN);
        menu(FIRE);
        assertEquals(1, page((StateMachine) get(ReplayScreen.class, race(), "mainMenu")));
        menu(DOWN);
        menu(FIRE);
        for (int i = 0; i < 100 && ((Number) get(JukeBoxMIDlet.class, midlet, "gameState")).intValue() != 0; i++) Thread.sleep(50);
        // Back in the launcher the game state is 0 and the current canvas is the JukeBox canvas.
        assertTrue(get(JukeBoxMIDlet.class, midlet, "canvas") instanceof JukeBoxCanvas);
    }

    @Test
    public void keyZeroTogglesTheCockpitView() throws Exception {
        racing();
        // Key 0 sets bit 4096 and view mode 1 and puts the scene head on the kart's current part;
        // a second press restores view mode 0.
        press(KEY0);
        assertEquals(4096L, flags() & 4096L);
        assertEquals(1, Game.viewMode);
        assertTrue(Game.sceneManager.getHead() == Kart.getCurrentPart());
        press(KEY0);
        assertEquals(0L, flags() & 4096L);
        assertEquals(0, Game.viewMode);
    }

    @Test
    public void pausesWithRightSoftAndWhenHiddenAndResumes() throws Exception {
        racing();
        // RIGHT_SOFT opens the pause menu and sets bit 2; the car's X must stay within 0.5 units
        // for 300 ms.
        menu(RIGHT_SOFT);
        assertEquals(2L, flags() & 2L);
        float x = Kart.getX();
        Thread.sleep(300);
        assertEquals(x, Kart.getX(), 0.5F);
        // FIRE on the first pause item resumes the race.
        menu(FIRE);
        assertEquals(0L, flags() & 2L);
        ((PuzzleCanvas) Game.activeScene).hideNotify();
        Thread.sleep(200);
        assertEquals(2L, flags() & 2L);
        ((PuzzleCanvas) Game.activeScene).showNotify();
        menu(FIRE);
        assertEquals(0L, flags() & 2L);
    }

    @Test
    public void restartsFromThePauseMenuAfterConfirming() throws Exception {
        racing();
        Thread.sleep(1000);
        menu(RIGHT_SOFT);
        // The second pause item asks for confirmation on page 1; confirming restarts the race, so
        // the start lights' bit 8 returns and the elapsed time is under 500.
        menu(DOWN);
        menu(FIRE);
        assertEquals(1, page(pauseMenu()));
        menu(DOWN);
        menu(FIRE);
        assertTrue(waitFlag(8L, 20000));
        assertEquals(0L, flags() & 2L);
        assertTrue(((Number) get(ReplayScreen.class, race(), "elapsed")).intValue() < 500);
    }

    @Test
    public void optionsToggleControlModeSoundsAndSetVolume() throws Exception {
        racing();
        menu(RIGHT_SOFT);
        // The third pause item opens the options on page 2; its second entry toggles the control
        // mode.
        menu(DOWN);
        menu(DOWN);
        menu(FIRE);
        assertEquals(2, page(pauseMenu()));
        menu(DOWN);
        menu(FIRE);
        assertTrue(Game.controlMode);
        // UP and FIRE then select the first entry, which opens the sound page 4 whose entries in
        // turn switch off music, effects, vibration and lights.
        menu(UP);
        menu(FIRE);
        assertEquals(4, page(pauseMenu()));
        menu(FIRE);
        assertFalse(Game.musicOn);
        menu(DOWN);
        menu(FIRE);
        assertFalse(Game.sfxOn);
        menu(DOWN);
        menu(FIRE);
        assertFalse(Game.vibrateEnabled);
        menu(DOWN);
        menu(FIRE);
        assertFalse(Game.lightsEnabled);
        // The entry after lights opens the volume page 6, whose second entry sets volume 40.
        menu(DOWN);
        menu(FIRE);
        assertEquals(6, page(pauseMenu()));
        menu(DOWN);
        menu(FIRE);
        assertEquals(40, Game.volume);
    }

    @Test
    public void quitsToTheLauncherAfterConfirmingAndStartsAgain() throws Exception {
        racing();
        menu(RIGHT_SOFT);
        // The fourth pause item opens the quit confirmation on page 3; its second entry confirms.
        menu(DOWN);
        menu(DOWN);
        menu(DOWN);
        menu(FIRE);
        assertEquals(3, page(pauseMenu()));
        menu(DOWN);
        menu(FIRE);
        // Waits in turn for the race canvas to go, for game state 0, and for the launcher canvas
        // to be shown, before launching again on the same MIDlet.
        for (int i = 0; i < 100 && get(JukeBoxMIDlet.class, midlet, "canvas") instanceof PuzzleCanvas; i++) Thread.sleep(50);
        for (int i = 0; i < 100 && ((Number) get(JukeBoxMIDlet.class, midlet, "gameState")).intValue() != 0; i++) Thread.sleep(50);
        assertEquals(0, ((Number) get(JukeBoxMIDlet.class, midlet, "gameState")).intValue());
        assertTrue(get(JukeBoxMIDlet.class, midlet, "canvas") instanceof JukeBoxCanvas);
        for (int i = 0; i < 100 && !((JukeBoxCanvas) get(JukeBoxMIDlet.class, midlet, "canvas")).isShown(); i++) Thread.sleep(50);
        launch();
        assertTrue(waitFlag(16L, 60000));
    }

    /** Steers by the keys toward the next checkpoint cell, as a player would, until the finish. */
    @Test
    public void keysDriveTheCarRoundTheCourseToTheFinish() throws Exception {
        racing();
        // The checkpoint counter picks the next target from ROUTE; after the last one the index is
        // held at 3, the finish cell (1, 1).
        TrackPlayer checkpoints = (TrackPlayer) get(ReplayScreen.class, race(), "trackPlayer");
        // The kart's mesh points are read live: 24 and 26 hold the car's X and Z, and the points
        // at 4 to 6 and 14 to 16 give a vector across the car.
        float[] p = ((Cube) get(Kart.class, null, "kart")).mesh.points;
        int held = 0;
        for (int i = 0; i < 1500 && (flags() & 32L) == 0; i++) {
            int[] c = ROUTE[Math.min(checkpoints.getCount(), ROUTE.length - 1)];
            float dx = c[0] * 4096 - p[24], dz = c[1] * 4096 - p[26];
            // side is the target direction projected onto that cross vector, in units of that
            // vector's length; above 15 the target lies to the LEFT side, below -15 to the right,
            // and in between no key is held.
            float side = (dx * (p[14] - p[4]) + dz * (p[16] - p[6])) / (float) Math.sqrt(dx * dx + dz * dz);
            int key = side > 15 ? LEFT : side < -15 ? RIGHT : 0;
            // A key is pressed or released only when the wanted key changes, so a held key is not
            // pressed again every 40 ms.
            if (key != held) {
                if (held != 0) Game.activeScene.keyReleased(held);
                if (key != 0) Game.activeScene.keyPressed(key);
                held = key;
            }
            Thread.sleep(40);
        }
        // Up to 1500 steps of 40 ms, about 60 s, are allowed for bit 32 to be set at the finish.
        assertEquals(32L, flags() & 32L);
    }

    @Test
    public void finishShowsTheReplayWithItsControlsThenReturnsToTheLauncher() throws Exception {
        racing();
        // Placing the car on the four checkpoint cells in order counts every split and finishes
        // the race; bit 1024 follows when the replay starts.
        for (int[] c : ROUTE) placeAt(c[0], c[1]);
        assertTrue(waitFlag(32L, 2000));
        assertTrue(waitFlag(1024L, 6000));
        Owner replay = (Owner) get(ReplayScreen.class, race(), "replayController");
        assertTrue(replay.getLastKeyTime() > 0);
        // Icon 2 of the replay bar toggles pause with FIRE, and icon 5 changes the camera mode.
        selectIcon(2);
        press(FIRE);
        assertTrue(((Boolean) get(ReplayScreen.class, race(), "paused")).booleanValue());
        press(FIRE);
        assertFalse(((Boolean) get(ReplayScreen.class, race(), "paused")).booleanValue());
        selectIcon(5);
        int cam = ((Number) get(ReplayScreen.class, race(), "cameraMode")).intValue();
        press(FIRE);
        assertTrue(((Number) get(ReplayScreen.class, race(), "cameraMode")).intValue() != cam);
        // RIGHT_SOFT in the replay leaves the race for the launcher.
        press(RIGHT_SOFT);
        for (int i = 0; i < 100 && get(JukeBoxMIDlet.class, midlet, "canvas") instanceof PuzzleCanvas; i++) Thread.sleep(50);
        assertFalse(get(JukeBoxMIDlet.class, midlet, "canvas") instanceof PuzzleCanvas);
    }

    private int splitColor(int checkpoint) throws Exception {
        // The static per-checkpoint colours that the split signs are drawn in.
        return ((int[]) get(SoundPlayer.class, null, "slotColors"))[checkpoint];
    }

    @Test
    public void splitTimesAreAheadBelowTheReferenceAndBehindAboveIt() throws Exception {
        racing();
        Thread.sleep(500);
        // Entry 1 of the stored reference for slot 0 is set to 1, so the two splits are compared
        // against different reference values and get different colours.
        Game.getTrackSlot(0).data[1] = 1;
        placeAt(3, 1);
        placeAt(3, 3);
        assertEquals(0x1C9F07, splitColor(0));
        assertEquals(0xFF0000, splitColor(1));
    }

    @Test
    public void damageAddsUpAndTheCarIsTotalledAtOneHundred() throws Exception {
        racing();
        // 24 + 25 + 25 + 25 = 99 is one short of totalled, so bit 64 stays clear and the car is no
        // longer fast; 25 on every part reaches 100.
        CarModel.setPose(new float[] { 24, 25, 25, 25 });
        Thread.sleep(600);
        assertEquals(0L, flags() & 64L);
        assertEquals(99.0F, car().totalDamage(), 0.01F);
        assertFalse(Kart.isFast());
        CarModel.setPose(new float[] { 25, 25, 25, 25 });
        assertTrue(waitFlag(64L, 2000));
        assertEquals(100.0F, Kart.getEngineLevel(), 0.01F);
    }

    @Test
    public void drivingIntoTheCentreWallRaisesTheDamage() throws Exception {
        racing();
        // Heading 0 is a quarter turn from the +X start heading; from cell (2, 1) the car faces
        // the walled centre and collides with it without leaving the track.
        placeAt(2, 1, 0);
        for (int i = 0; i < 100 && car().totalDamage() == 0; i++) Thread.sleep(50);
        assertTrue(car().totalDamage() > 0);
        assertEquals(0L, flags() & 0x300L);
    }

    /** The replay plays up to the last pose it holds, the finish, before it ends. */
    @Test
    public void theReplayReachesTheLastRecordedPose() {
        // Works on a replay object alone, without starting the emulator.
        Owner replay = new Owner(250L, 100000L);
        // A 12-float pose whose index 9 changes per sample: 10 at 300 ms, 20 at 600 ms and 100 at
        // the last pose set at 900 ms.
        float[] pose = { 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0 };
        byte[] states = new byte[4];
        boolean[] inputs = new boolean[4];
        replay.setMatrix(pose);
        pose[9] = 10;
        replay.record(pose, 300L, 0, 0, 0, states, states, inputs);
        pose[9] = 20;
        replay.record(pose, 600L, 0, 0, 0, states, states, inputs);
        pose[9] = 100;
        replay.configure(pose, 900L, 0, 0, 0, states, states, inputs);
        replay.reset();
        float[] shown = new float[12];
        // Nine steps from 100 to 900 ms; at 900 the shown pose must equal the last one, 100, and
        // the replay is not yet finished.
        for (long t = 100L; t <= 900L; t += 100L) replay.advance(shown, t, true);
        assertEquals(100.0F, shown[9], 0.01F);
        assertFalse(replay.isFinished());
        // Only a step past the last pose, at 1000 ms, ends the replay.
        replay.advance(shown, 1000L, true);
        assertTrue(replay.isFinished());
    }

    @Test
    public void holdingPoundPlaysTheReplayAtAQuarterOfTheTime() throws Exception {
        racing();
        for (int[] c : ROUTE) placeAt(c[0], c[1]);
        assertTrue(waitFlag(1024L, 8000));
        Game.activeScene.keyPressed(POUND);
        Thread.sleep(100);
        int from = ((Number) get(ReplayScreen.class, race(), "playbackPos")).intValue();
        long t = System.currentTimeMillis();
        Thread.sleep(2000);
        int played = ((Number) get(ReplayScreen.class, race(), "playbackPos")).intValue() - from;
        long real = System.currentTimeMillis() - t;
        Game.activeScene.keyReleased(POUND);
        // A quarter of the real time lies between a fifth and a third of it; for 2000 ms real that
        // is more than 400 and less than 666 ms played.
        assertTrue(played > real / 5 && played < real / 3);
    }

    @Test
    public void replayPlaysTheRecordedDriveBackFromTheStart() throws Exception {
        racing();
        Thread.sleep(500);
        for (int[] c : ROUTE) placeAt(c[0], c[1]);
        assertTrue(waitFlag(1024L, 8000));
        // FIRE on icon 0 is held until the playback position drops below where it was, which shows
        // the replay has gone back to its start.
        selectIcon(0);
        int played = ((Number) get(ReplayScreen.class, race(), "playbackPos")).intValue(), at = played;
        Game.activeScene.keyPressed(FIRE);
        for (int i = 0; i < 200 && at >= played; i++) {
            Thread.sleep(10);
            at = ((Number) get(ReplayScreen.class, race(), "playbackPos")).intValue();
        }
        Game.activeScene.keyReleased(FIRE);
        Matrix3D shown = car().getCameraNode().getTransform();
        // Near the start the camera node is within 6144 units, one and a half cells, in both X and
        // Z; the replay then has 5 s to carry it past that bound.
        assertTrue(shown.getTx() < 6144 && shown.getTz() < 6144);
        boolean moved = false;
        for (int i = 0; i < 100 && !moved; i++) {
            Thread.sleep(50);
            moved = shown.getTx() > 6144 || shown.getTz() > 6144;
        }
        assertTrue(moved);
    }

    @Test
    public void thePauseMenusRightSoftKeyLabelEndsAtTheRightEdgeItIsGiven() throws Exception {
        racing();
        menu(RIGHT_SOFT); // its right soft key label is drawn right-aligned at x width - 2
        // Scans the bottom 20 rows of the screen for the label's pixels.
        int w = Game.screenWidth, left = w, right = -1;
        int[] bar = new int[w * 20];
        for (int t = 0; t < 50 && right < 0; t++) {
            Thread.sleep(20);
            ((org.microemu.device.j2se.J2SEDisplayGraphics) Game.canvasGraphics).getImage().getRGB(bar, 0, w, 0, Game.screenHeight - 20, w, 20);
            for (int i = 0; i < bar.length; i++) {
                // Only the right half of the bar is searched, so yellow on the left side is not
                // counted.
                if (i % w > w / 2 && (bar[i] & 0xFFFFFF) == 0xFFD800) { // the label's yellow
                    left = Math.min(left, i % w);
                    right = Math.max(right, i % w);
                }
            }
        }
        // Text drawn right-aligned at x width - 2 must end left of that x, so its last yellow
        // column is below w - 2.
        assertTrue("drawn from x " + left + " to " + right, left < right && right < w - 2);
    }
}
