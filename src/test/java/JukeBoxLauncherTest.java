/*
 * Tests the launcher's canvas state machine. Each test boots JukeBoxMIDlet with optional extra JAD
 * lines, drives it with keys and waits for a state: 0 intro, 7 language menu, 9 sound question, 8
 * controller question, 1 game carousel, 2 menu, 10 exit confirmation, 6 teaser pages and 5 info
 * box. URLs the MIDlet asks the platform to open are collected in a list so the link test can read
 * them. Tests read private fields by reflection, and the tear-down resets the static flags so the
 * next test starts clean.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Test;

/**
 * The launcher's jobs, driven through JukeBoxMIDlet in MicroEmulator (headless, in-process) with
 * key events on its canvas; each test reads the state that results.
 */
public class JukeBoxLauncherTest {
    private static final int RIGHT_SOFT = -7, LEFT_SOFT = -6, FIRE = -5, RIGHT = -4, LEFT = -3, DOWN = -2;
    /**
     * Filled by the emulator with each URL the MIDlet asks the platform to open.
     */
    private final List<String> requests = new ArrayList<String>();
    private JukeBoxMIDlet midlet;

    private void start(String jadLines) throws Exception {
        // a new process in real life: clear what the previous launcher left in static fields
        set(JukeBoxMIDlet.class, null, "exiting", Boolean.FALSE);
        Flags.musicEnabled = false;
        Flags.midiBusy = false;
        // The extra lines are appended after the fixed JAD header, as infoBoxOpensTheGamesLink
        // does with its link.
        midlet = (JukeBoxMIDlet) InProcessEmulator.start("MIDlet-1: JukeBox, , JukeBoxMIDlet\nzc-ac-enabled: false\n" + jadLines, requests);
    }

    @After
    public void stop() throws Exception {
        if (midlet != null) {
            InProcessEmulator.stop(midlet);
        }
        Flags.musicEnabled = false;
        Flags.midiBusy = false;
    }

    private static Object get(Class<?> c, Object o, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void set(Class<?> c, Object o, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    private JukeBoxCanvas canvas() throws Exception {
        return (JukeBoxCanvas) get(JukeBoxMIDlet.class, midlet, "canvas");
    }

    private int canvasInt(String name) throws Exception {
        return ((Integer) get(JukeBoxCanvas.class, canvas(), name)).intValue();
    }

    /**
     * Polls for up to 10 s (200 × 50 ms) and then asserts, so a timeout fails and shows the
     * expected and actual states. canvas() is null until the MIDlet has made its canvas.
     */
    private void waitState(int state) throws Exception {
        for (int i = 0; i < 200 && !(canvas() != null && canvasInt("state") == state); ++i) {
            Thread.sleep(50);
        }
        assertEquals(state, canvasInt("state"));
        // A settling pause before the next key, as in GameScreenTest.
        Thread.sleep(300);
    }

    private void press(int key) throws Exception {
        InProcessEmulator.press(canvas(), key);
    }

    /** Runs the start-up up to the sound question, in English. */
    private void toSoundQuestion(String jadLines) throws Exception {
        start(jadLines);
        waitState(0);
        InProcessEmulator.skipSplash(canvas());
        waitState(7);
        press(FIRE);
        waitState(9);
    }

    /** Runs the start-up up to the game carousel: sound off, no controller. */
    private void toCarousel(String jadLines) throws Exception {
        toSoundQuestion(jadLines);
        press(DOWN);
        press(FIRE);
        waitState(8);
        press(DOWN);
        press(FIRE);
        waitState(1);
        Thread.sleep(800);
    }

    @Test
    public void startShowsIntroThenLanguageMenuAndPauseStopsTheLoop() throws Exception {
        start("");
        waitState(0);
        Thread.sleep(300);
        // While paused the loop must leave stateTimer alone, and after startApp it must advance it
        // again.
        midlet.pauseApp();
        Thread.sleep(100);
        long timer = ((Long) get(JukeBoxCanvas.class, canvas(), "stateTimer")).longValue();
        Thread.sleep(300);
        assertEquals(timer, ((Long) get(JukeBoxCanvas.class, canvas(), "stateTimer")).longValue());
        midlet.startApp();
        Thread.sleep(300);
        assertTrue(((Long) get(JukeBoxCanvas.class, canvas(), "stateTimer")).longValue() > timer);
        waitState(7);
    }

    @Test
    public void languageMenuSwitchesTheStrings() throws Exception {
        start("");
        waitState(0);
        press(RIGHT_SOFT);
        waitState(7);
        // String 48 is read in English first; after DOWN sets language 1, the same index must give
        // a different text.
        String yes = StartState.getString(48);
        press(DOWN);
        assertEquals(1, StartState.langIndex);
        assertFalse(yes.equals(StartState.getString(48)));
        press(FIRE);
        waitState(9);
    }

    @Test
    public void soundYesTurnsTheMusicOn() throws Exception {
        toSoundQuestion("");
        press(FIRE);
        waitState(8);
        assertTrue(Flags.musicEnabled);
        // the player is being started (this stays so on a host without a MIDI line) or plays
        Object player = get(MidiPlayer.class, get(JukeBoxCanvas.class, canvas(), "music"), "player");
        // 400 is the MMAPI Player's STARTED state.
        assertTrue(Flags.midiBusy || ((javax.microedition.media.Player) player).getState() == 400);
    }

    @Test
    public void controllerYesOpensTheControllerScreens() throws Exception {
        toSoundQuestion("");
        press(DOWN);
        press(FIRE);
        waitState(8);
        press(FIRE);
        waitState(1);
        Thread.sleep(300);
        // Answering yes to the controller question shows an lcdui List instead of the canvas.
        assertTrue(Display.getDisplay(midlet).getCurrent() instanceof javax.microedition.lcdui.List);
    }

    @Test
    public void controllerNoGoesOnToTheCarousel() throws Exception {
        // the answer is read after the box is reset, so it must survive the reset
        toCarousel("");
        // With no controller, the launcher's canvas must be the current screen.
        assertSame(canvas(), Display.getDisplay(midlet).getCurrent());
    }

    @Test
    public void carouselMovesBetweenTheFourGames() throws Exception {
        toCarousel("");
        // Starting at chapter 0, RIGHT gives 1, then two LEFT presses give 0 and then 3, so moving
        // left wraps round the four games. Each 1200 ms sleep lets the slide finish.
        assertEquals(0, canvasInt("chapter"));
        press(RIGHT);
        Thread.sleep(1200);
        assertEquals(1, canvasInt("chapter"));
        press(LEFT);
        Thread.sleep(1200);
        press(LEFT);
        Thread.sleep(1200);
        assertEquals(3, canvasInt("chapter"));
    }

    /** From the carousel, starts game 1 and waits until it has loaded its scene (quitting while it loads would race the load). */
    private ScreenManager startSecondGame() throws Exception {
        press(RIGHT);
        Thread.sleep(1200);
        press(FIRE);
        // Waits up to 5 s for the game to start, then up to 10 s for its scene to load. There is
        // no assertion here; callers check the result.
        for (int i = 0; i < 100 && ((Integer) get(JukeBoxMIDlet.class, midlet, "gameState")).intValue() == 0; ++i) {
            Thread.sleep(50);
        }
        ScreenManager loading = (ScreenManager) get(JukeBoxMIDlet.class, midlet, "screenManager");
        for (int i = 0; i < 200 && !(GameConfig.inputHandler != null && GameConfig.inputHandler.isIdle()); ++i) {
            Thread.sleep(50);
        }
        return loading;
    }

    @Test
    public void fireStartsTheChosenGameWithTheLaunchersSoundFlag() throws Exception {
        // Set to true first, so that a false value afterwards can only come from the launcher's
        // sound-off answer.
        GameConfig.soundEnabled = true;
        toCarousel("");
        ScreenManager loading = startSecondGame();
        assertEquals(2, ((Integer) get(JukeBoxMIDlet.class, midlet, "gameState")).intValue());
        assertFalse(GameConfig.soundEnabled);
        assertTrue(get(JukeBoxMIDlet.class, midlet, "canvas") instanceof GameScreen);
        assertFalse(loading.running);
    }

    @Test
    public void quittingAGameShowsItsTeaserPagesThenTheInfoBox() throws Exception {
        toCarousel("");
        startSecondGame();
        midlet.quit();
        waitState(6);
        // The carousel stays on the game that was quit.
        assertEquals(1, canvasInt("chapter"));
        for (int page = 0; page < 4; ++page) {
            Thread.sleep(800);
            press(RIGHT_SOFT);
        }
        waitState(5);
        press(RIGHT_SOFT);
        waitState(1);
    }

    @Test
    public void infoBoxOpensTheGamesLink() throws Exception {
        // The wap1 JAD line gives the link that the info box opens with FIRE.
        toCarousel("wap1: http://localhost/jukebox/game1\n");
        // From the carousel, the left soft key opens the info box.
        press(LEFT_SOFT);
        waitState(5);
        press(FIRE);
        Thread.sleep(500);
        assertEquals("http://localhost/jukebox/game1", requests.get(0));
    }

    @Test
    public void menuGoesBackToTheGamesOrExitsAfterConfirmation() throws Exception {
        toCarousel("");
        // The right soft key opens the menu; FIRE on its first item returns to the carousel, and
        // DOWN then FIRE asks for exit confirmation.
        press(RIGHT_SOFT);
        waitState(2);
        press(FIRE);
        waitState(1);
        press(RIGHT_SOFT);
        waitState(2);
        press(DOWN);
        press(FIRE);
        waitState(10);
        press(FIRE);
        Thread.sleep(500);
        assertTrue(((Boolean) get(JukeBoxMIDlet.class, null, "exiting")).booleanValue());
        // The MIDlet has already set exiting, so clearing the field makes the tear-down skip stop.
        midlet = null;
    }
}
