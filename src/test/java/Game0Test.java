/*
 * Drives game 0 end to end inside an in-process MicroEmulator. start() launches the launcher
 * MIDlet, resets the static flags and campaign state an earlier MIDlet left behind, opens game 0
 * and waits for its menu scene. Tests then set bits in the Input canvas's flags field through
 * press() and give the game loop time to act on them. They read private fields of the current
 * scene, menu and ship by reflection and check the results. Each test relies on start() resetting
 * the shared statics in Globals, Flags and GameState2, and on stop() destroying the MIDlet
 * afterwards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;

/**
 * Game 0's jobs: JukeBoxMIDlet (in MicroEmulator, headless, in-process) starts game 0 as the
 * launcher does, the keys go to its Input canvas, and each test reads the game's state.
 */
public class Game0Test {
    /**
     * Bit masks OR-ed into Input.flags; each key has a bit of its own, so keys can be held
     * together, e.g. LEFT | FIRE is 0x104.
     */
    private static final int UP = 2, LEFT = 4, RIGHT = 32, DOWN = 64, FIRE = 0x100, AUTO = 0x200, SIDE_VIEW = 0x1000,
            LEFT_SOFT = 0x2000, RIGHT_SOFT = 0x4000, WEAPON = 0x8000, BOOST = 0x10000, MENU = 0x40000;
    /**
     * Null until start() runs, which stop() checks, so a test that failed before starting has
     * nothing to tear down.
     */
    private JukeBoxMIDlet midlet;

    /**
     * The music argument becomes Flags.musicEnabled, the launcher's sound choice; the title test
     * passes true and then expects track 0.
     */
    private void start(boolean music) throws Exception {
        // Boots the emulator from a one-entry manifest whose MIDlet-1 line names JukeBoxMIDlet,
        // and returns that MIDlet.
        midlet = (JukeBoxMIDlet) InProcessEmulator.start("MIDlet-1: JukeBox, , JukeBoxMIDlet\nMIDlet-Version: 1.0\nzc-ac-enabled: false\n", null);
        // the previous test's MIDlet was destroyed with these static flags set
        set(JukeBoxMIDlet.class, null, "exiting", Boolean.FALSE);
        // Cleared for the same reason as exiting: as a static it outlives the MIDlet that set it.
        JukeBoxMIDlet.paused = false;
        // game 0 keeps its options and campaign in static fields; a new process starts them fresh
        Globals.vibrationEnabled = true;
        Globals.musicEnabled = true;
        Globals.soundEnabled = true;
        // Kept apart from Globals.musicEnabled, which is the in-game option that the options test
        // switches off.
        Flags.musicEnabled = music;
        set(GameState2.class, null, "elapsedMillis", Long.valueOf(0L));
        // Swaps in game 0's Input canvas; the menu scene appears only once a loop thread runs
        // frames.
        midlet.startGame(0);
        // a loop thread that saw the previous MIDlet's exit flag has ended: start a new one
        Thread.sleep(100);
        // Read reflectively because the field is private; after the 100 ms wait, a thread that saw
        // the old exit flag has stopped.
        Thread loop = (Thread) get(JukeBoxMIDlet.class, midlet, "gameThread");
        // Only a dead loop thread is dropped; a live one is left in place before createThread().
        if (loop != null && !loop.isAlive()) {
            set(JukeBoxMIDlet.class, midlet, "gameThread", null);
        }
        midlet.createThread();
        // Each test therefore begins on the title menu with its state at 0.
        waitFor(MenuScene.class);
    }

    @After
    public void stop() throws Exception {
        // The null check covers a test that failed before start() assigned the MIDlet.
        if (midlet != null) {
            InProcessEmulator.stop(midlet);
        }
    }

    /**
     * Looks only in class c itself, not in its superclasses. o is null for static fields.
     */
    private static Object get(Class<?> c, Object o, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Primitive fields take boxed values, e.g. Boolean.FALSE for a boolean; Field.set unwraps
     * them.
     */
    private static void set(Class<?> c, Object o, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    private static int getInt(Class<?> c, Object o, String name) throws Exception {
        // Goes through Number, so byte, short, int and long fields all read; a long beyond int
        // range wraps.
        return ((Number) get(c, o, name)).intValue();
    }

    private Input input() throws Exception {
        // The MIDlet's canvas holds the Input while game 0 runs; backAtLauncher() watches for it
        // to stop being one.
        return (Input) get(JukeBoxMIDlet.class, midlet, "canvas");
    }

    private void waitFor(Class<?> scene) throws Exception {
        // Polls up to 100 times at 50 ms, about 5 s, for the audio player's current scene to be of
        // the wanted class.
        for (int i = 0; i < 100 && !scene.isInstance(Globals.audioPlayer.getCurrent()); ++i) {
            Thread.sleep(50);
        }
        assertTrue(scene.isInstance(Globals.audioPlayer.getCurrent()));
        // The extra 300 ms lets the new scene run past its key cooldown before the first press.
        Thread.sleep(300);
    }

    /** Holds the bits for two frames' worth of time, then lets go past the scenes' key cooldown. */
    private void press(int bits) throws Exception {
        Input input = input();
        // OR keeps any bits a test is holding by hand, such as RIGHT in the steering test.
        input.flags |= bits;
        Thread.sleep(120);
        // Clears only the pressed bits and leaves the rest held.
        input.flags &= ~bits;
        // Without this wait, a second press would fall inside the cooldown, so two press(UP) calls
        // could count as one move.
        Thread.sleep(300);
    }

    private MainMenu menu() throws Exception {
        // Valid only while a MenuScene is current; with another scene current, Field.get rejects
        // the object.
        return (MainMenu) get(MenuScene.class, Globals.audioPlayer.getCurrent(), "mainMenu");
    }

    private int menuInt(String name) throws Exception {
        return getInt(MainMenu.class, menu(), name);
    }

    private GameScene scene() {
        // Throws ClassCastException unless a mission is running, so use it only after
        // startMission().
        return (GameScene) Globals.audioPlayer.getCurrent();
    }

    private Object sceneField(String name) throws Exception {
        return get(GameScene.class, scene(), name);
    }

    private PlayerShip ship() throws Exception {
        return (PlayerShip) sceneField("vehicle");
    }

    private boolean backAtLauncher() throws Exception {
        // Waits up to about 5 s for the canvas to stop being an Input.
        for (int i = 0; i < 100 && midlet != null && get(JukeBoxMIDlet.class, midlet, "canvas") instanceof Input; ++i) {
            Thread.sleep(50);
        }
        // Back at the launcher needs both conditions: the canvas is no longer an Input and the
        // audio player has no current scene.
        return !(get(JukeBoxMIDlet.class, midlet, "canvas") instanceof Input) && Globals.audioPlayer.getCurrent() == null;
    }

    private void startMission() throws Exception {
        // FIRE on entry 0 opens state 8, and a second FIRE there starts the mission.
        press(FIRE);
        assertEquals(8, menuInt("state"));
        press(FIRE);
        waitFor(GameScene.class);
        // the scene is current while it still builds the mission: wait until the flight has run past its key cooldown
        for (int i = 0; i < 200 && ((Long) sceneField("elapsedTime")).longValue() <= 250L; ++i) {
            Thread.sleep(50);
        }
    }

    @Test
    public void opensTitleMenuWithMusicAsTheLauncherSoundChoiceSays() throws Exception {
        start(true);
        // State 0 is the title menu.
        assertEquals(0, menuInt("state"));
        assertTrue(Globals.debugMode);
        // The current track is read from Globals.inputState as a MusicPlayer; 0 is the track the
        // launcher's music choice plays.
        assertEquals(0, getInt(MusicPlayer.class, Globals.inputState, "currentTrack"));
        assertNotNull(Globals.effect3D.getLight());
        assertEquals("Start", TextTable.text(0));
    }

    @Test
    public void missionFliesSteersFiresBoostsSwitchesWeaponAndView() throws Exception {
        start(false);
        startMission();
        PlayerShip ship = ship();
        // m23 is the z translation of the ship's transform. With no key held it must grow within
        // 300 ms, so the ship flies forward by itself.
        int z0 = ship.motion.getTransform().m23;
        Thread.sleep(300);
        assertTrue(ship.motion.getTransform().m23 > z0);
        // m02 is a rotation term of the transform; LEFT must raise it, and RIGHT must bring it
        // below this value.
        int turned = ship.motion.getTransform().m02;
        press(LEFT);
        assertTrue(ship.motion.getTransform().m02 > turned);
        // stickX gives the analog amount beside the RIGHT bit. Both are set and cleared by hand to
        // hold them for 300 ms, longer than press() holds a key.
        input().stickX = 0.8F;
        input().flags |= RIGHT;
        Thread.sleep(300);
        input().flags &= ~RIGHT;
        input().stickX = 0.0F;
        assertTrue(ship.motion.getTransform().m02 < turned);
        press(FIRE);
        // After one shot, the ship's unit reports three slots.
        assertTrue(ship.unit.getSlotCount() == 3);
        press(BOOST);
        assertTrue(ship.isActive());
        press(WEAPON);
        // WEAPON moves the ship's path index from its start to 1.
        assertEquals(1, ship.getPathIndex());
        press(SIDE_VIEW);
        // SIDE_VIEW sets the scene's viewMode to 2.
        assertEquals(2, getInt(GameScene.class, scene(), "viewMode"));
        press(AUTO);
        assertTrue(((Boolean) sceneField("autoDrive")).booleanValue());
    }

    @Test
    public void titleMenuNavigatesAndShowsFullVersionOnlyEntries() throws Exception {
        start(false);
        // From entry 0, DOWN selects entry 1, and FIRE there opens state 1; MENU returns to state
        // 0.
        press(DOWN);
        assertEquals(1, menuInt("selection"));
        press(FIRE);
        assertEquals(1, menuInt("state"));
        press(MENU);
        assertEquals(0, menuInt("state"));
        press(DOWN);
        // entry 2 stays hidden while no mission time has run
        assertEquals(3, menuInt("selection"));
        // UP twice goes from 3 to 1, skipping hidden 2, then to 0, where FIRE opens state 8 as in
        // startMission().
        press(UP);
        press(UP);
        press(FIRE);
        assertEquals(8, menuInt("state"));
        // From state 8, DOWN then FIRE opens state 9, and the right soft key goes back to 8.
        press(DOWN);
        press(FIRE);
        assertEquals(9, menuInt("state"));
        press(RIGHT_SOFT);
        assertEquals(8, menuInt("state"));
    }

    @Test
    public void optionsToggleMusicVibrationInvertAndAutoFire() throws Exception {
        start(false);
        // Two DOWNs go 0 → 1 → 3, skipping hidden entry 2, and FIRE there opens state 3.
        press(DOWN);
        press(DOWN);
        press(FIRE);
        assertEquals(3, menuInt("state"));
        // FIRE on the first option leaves debugMode set.
        press(FIRE);
        assertTrue(Globals.debugMode);
        press(DOWN);
        // Vibration turns off with RIGHT and music with LEFT, while sound turns off with FIRE.
        press(RIGHT);
        assertFalse(Globals.vibrationEnabled);
        press(DOWN);
        press(LEFT);
        assertFalse(Globals.musicEnabled);
        press(DOWN);
        press(FIRE);
        assertFalse(Globals.soundEnabled);
    }

    @Test
    public void helpShowsTheControlsPageAndScrollsTheInfoText() throws Exception {
        start(false);
        // Three DOWNs go 0 → 1 → 3 → 4, and FIRE on entry 4 opens state 4.
        for (int i = 0; i < 3; ++i) {
            press(DOWN);
        }
        press(FIRE);
        assertEquals(4, menuInt("state"));
        // FIRE opens page state 6; MENU goes back, and DOWN then FIRE open state 7, which owns the
        // scroll panel.
        press(FIRE);
        assertEquals(6, menuInt("state"));
        press(MENU);
        press(DOWN);
        press(FIRE);
        assertEquals(7, menuInt("state"));
        ScrollBarPanel text = (ScrollBarPanel) get(MainMenu.class, menu(), "scrollPanel");
        press(DOWN);
        // The cursor field is declared on ScrollPanel, so it is read through that class; one DOWN
        // moves it from 0 to 1.
        assertEquals(1, getInt(ScrollPanel.class, text, "cursor"));
    }

    @Test
    public void exitAsksForConfirmationThenReturnsToTheLauncher() throws Exception {
        start(false);
        // Four DOWNs go 0 → 1 → 3 → 4 → 5; entry 5 is the exit entry.
        for (int i = 0; i < 4; ++i) {
            press(DOWN);
        }
        assertEquals(5, menuInt("selection"));
        press(FIRE);
        assertTrue(((Boolean) get(MainMenu.class, menu(), "messageOpen")).booleanValue());
        // FIRE on the confirmation's first choice closes it and stays on the title menu at state
        // 0.
        press(FIRE);
        assertEquals(0, menuInt("state"));
        // The second try moves the choice with LEFT before confirming, and that ends game 0.
        press(FIRE);
        press(LEFT);
        press(FIRE);
        assertTrue(backAtLauncher());
    }

    @Test
    public void shotsHitATargetAndTheHudAndMessageShow() throws Exception {
        start(false);
        startMission();
        BattleStage stage = (BattleStage) sceneField("stage");
        PlayerShip ship = ship();
        Actor3D target = stage.getEnemies()[0];
        // Places enemy 0 at the ship's x and y and 5000 units further along z, where m03, m13 and
        // m23 are the translation terms.
        target.model.transform.m03 = ship.unit.transform.m03;
        target.model.transform.m13 = ship.unit.transform.m13;
        target.model.transform.m23 = ship.unit.transform.m23 + 5000;
        input().flags |= FIRE;
        // Fire is held for up to 40 × 100 ms, 4 s, until the target dies.
        for (int i = 0; i < 40 && !target.isDead(); ++i) {
            Thread.sleep(100);
        }
        input().flags &= ~FIRE;
        assertTrue(target.isDead());
        // The stage starts with 20 enemies, as the retry test shows, so one kill leaves at most
        // 19.
        assertTrue(stage.getEnemyCount() <= 19);
        // The 3 s wait gives the kill's message time to show with a portrait.
        Thread.sleep(3000);
        ScoreKeeper messages = (ScoreKeeper) sceneField("scoreKeeper");
        // Checks which message the kill showed, by its trigger's index.
        assertEquals(505, ((Trigger) get(ScoreKeeper.class, messages, "activeTrigger")).getIndex());
        assertNotNull(get(ScoreKeeper.class, messages, "portrait"));
    }

    @Test
    public void allTargetsGoneEndsTheMissionWithLootAndKillsThenTheLauncher() throws Exception {
        start(false);
        startMission();
        BattleStage stage = (BattleStage) sceneField("stage");
        EquipmentItem[] loot = (EquipmentItem[]) get(EquipmentPanel.class, sceneField("effects"), "items");
        int cargo = 0;
        for (int i = 0; loot != null && i < loot.length; ++i) {
            // The loot items' multipliers add up to the stage's equipment bonus, e.g. items with
            // multipliers 2 and 3 give 5. With no items, both sides are 0.
            cargo += loot[i].getMultiplier();
        }
        assertEquals(cargo, GameState2.getStage().getEquipBonus());
        for (int i = 0; i < stage.getEnemies().length; ++i) {
            // Damages every enemy at once to empty the stage.
            stage.getEnemies()[i].model.consume(10);
        }
        // Waits up to 10 s for the mission to finish, then up to 20 s for the bonus phase, before
        // expecting the launcher.
        for (int i = 0; i < 100 && !((Boolean) sceneField("finished")).booleanValue(); ++i) {
            Thread.sleep(100);
        }
        assertTrue(((Boolean) sceneField("finished")).booleanValue());
        for (int i = 0; i < 200 && !((Boolean) sceneField("bonusActive")).booleanValue(); ++i) {
            Thread.sleep(100);
        }
        assertTrue(((Boolean) sceneField("bonusActive")).booleanValue());
        assertTrue(backAtLauncher());
        assertEquals(20, getInt(GameState2.class, null, "bonus"));
    }

    @Test
    public void hullGoneFailsThenRetryRestartsTheMission() throws Exception {
        start(false);
        startMission();
        // The damage is far beyond the hull, which fails the mission.
        ship().unit.consume(100000);
        for (int i = 0; i < 100 && !((Boolean) sceneField("failed")).booleanValue(); ++i) {
            Thread.sleep(100);
        }
        assertTrue(((Boolean) sceneField("failed")).booleanValue());
        // Compares the failure message with TextTable text 400.
        assertEquals(TextTable.text(400), sceneField("message"));
        for (int i = 0; i < 10 && ((Boolean) sceneField("failed")).booleanValue(); ++i) {
            // The left soft key is pressed up to ten times until the failed flag clears.
            press(LEFT_SOFT);
        }
        assertFalse(((Boolean) sceneField("failed")).booleanValue());
        // After the retry, the ship's path length equals its unit total and all 20 enemies are
        // back.
        assertEquals(ship().unit.getTotal(), ship().getPathLength());
        assertEquals(20, ((BattleStage) sceneField("stage")).getEnemyCount());
    }

    @Test
    public void timeUpFailsThenQuitReturnsToTheLauncher() throws Exception {
        start(false);
        startMission();
        set(GameScene.class, scene(), "timeLimit", Integer.valueOf(1));
        for (int i = 0; i < 80 && !((Boolean) sceneField("failed")).booleanValue(); ++i) {
            Thread.sleep(100);
        }
        // Failing on time shows TextTable text 405, not the hull text 400, and the right soft key
        // quits.
        assertEquals(TextTable.text(405), sceneField("message"));
        press(RIGHT_SOFT);
        assertTrue(backAtLauncher());
    }

    @Test
    public void pauseMenuStopsTheFlightAndResumes() throws Exception {
        start(false);
        startMission();
        // MENU pauses the flight and opens the pause menu in state 5.
        press(MENU);
        assertTrue(((Boolean) sceneField("paused")).booleanValue());
        MainMenu pause = (MainMenu) sceneField("pauseMenu");
        assertEquals(5, getInt(MainMenu.class, pause, "state"));
        int z = ship().motion.getTransform().m23;
        Thread.sleep(300);
        // While paused, the z translation must not change over 300 ms.
        assertEquals(z, ship().motion.getTransform().m23);
        press(DOWN);
        press(FIRE);
        // DOWN then FIRE opens page state 3; MENU returns, and UP then FIRE resumes.
        assertEquals(3, getInt(MainMenu.class, pause, "state"));
        press(MENU);
        press(UP);
        press(FIRE);
        assertFalse(((Boolean) sceneField("paused")).booleanValue());
        // hideNotify is protected in MIDP's Canvas, so it is called through reflection. Hiding the
        // canvas must pause the flight again.
        Method hide = Input.class.getDeclaredMethod("hideNotify");
        hide.setAccessible(true);
        hide.invoke(input());
        assertTrue(((Boolean) sceneField("paused")).booleanValue());
    }
}
