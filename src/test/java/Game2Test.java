/*
 * Plays game 2 through the real launcher in MicroEmulator while the test drives the frames itself.
 * start() boots the emulator with the test's class and resource roots on its app classpath, ends
 * the MIDlet's own loop, and calls startGame(2). frame() runs one render-and-tick pass, key()
 * wraps a press and a release around two passes, and waitForState() runs passes until a bit of the
 * scene's state word is set. toRace() chains the start screen, grid and lights, so most tests
 * begin in the race. The program's classes belong to the emulator's loader, so every read and call
 * goes through get(), staticField() and call().
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

/**
 * Game 2's jobs, started through JukeBoxMIDlet.startGame(2) in MicroEmulator (headless,
 * in-process) and played with the device keys. Game 2 reads its files through
 * Class.getResourceAsStream, which only MicroEmulator's MIDlet class loader serves, so the
 * program's classes run in that loader and are reached by reflection.
 */
public class Game2Test {
    /**
     * Device key codes passed to keyPressed and keyReleased, not bit masks as in game 0.
     */
    private static final int FIRE = -5, RIGHT_SOFT = -7, DOWN = -2, LEFT = -3, RIGHT = -4, UP = -1;
    /**
     * Typed as Object because its class comes from the emulator's loader, not the test's.
     */
    private Object midlet;
    /**
     * The emulator's MIDlet class loader; staticField() must load classes through it so the
     * statics it reads are the game's own.
     */
    private ClassLoader loader;
    private Object canvas;

    /**
     * Strips the resource from its file path but keeps the trailing separator. For example,
     * /x/classes/GameScreen2.class (28 characters) minus the 18-character resource, plus 1, leaves
     * /x/classes/.
     */
    private static String root(String resource) throws Exception {
        String path = new File(Game2Test.class.getResource(resource).toURI()).getPath();
        return path.substring(0, path.length() - resource.length() + 1);
    }

    private void start() throws Exception {
        String classes = root("/GameScreen2.class");
        String resources = root("/PowerboatChallenge/data/data.txt");
        // The two roots are joined with the platform's path separator only when they differ.
        String path = classes.equals(resources) ? classes : classes + File.pathSeparator + resources;
        Common common = InProcessEmulator.prepare("MIDlet-1: JukeBox, , JukeBoxMIDlet\nMIDlet-Version: 1.0\nzc-ac-enabled: false\n", null, "JukeBoxMIDlet", "--appclasspath", path);
        // true starts the MIDlet. Its shown instance becomes the receiver for every later
        // reflective call.
        common.initMIDlet(true);
        midlet = InProcessEmulator.shown(MIDletBridge.getCurrentMIDlet());
        loader = midlet.getClass().getClassLoader();
        // frame() runs the loop's passes: the MIDlet's own loop ends first, so that no pass runs beside them
        for (int i = 0; i < 500 && get(midlet, "gameThread") == null; i++) Thread.sleep(10);
        staticField("JukeBoxMIDlet", "exiting").set(null, Boolean.TRUE);
        ((Thread) get(midlet, "gameThread")).join(5000);
        // The boxed 2 is unboxed by invokeWithArguments to match startGame's int parameter.
        call(midlet, "startGame", 2);
        canvas = get(midlet, "canvas");
        // Checks that game 2's canvas took over from the launcher.
        assertEquals("GameScreen2", canvas.getClass().getName());
    }

    private static Object get(Object o, String name) throws Exception {
        // Walks from the runtime class up through each superclass, so private fields that a base
        // class declares are found.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // Reached only when no class in the chain declares the field.
        throw new NoSuchFieldException(name);
    }

    private Object global(String name) throws Exception {
        return staticField("GameConstants", name).get(null);
    }

    private Field staticField(String className, String name) throws Exception {
        // Loads by name through the emulator's loader. The same class name loaded by the test's
        // loader would be a separate class with separate statics.
        Field f = loader.loadClass(className).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * Matches by name and argument count only, subclass before superclass. Among same-count
     * overloads in one class, the first in getDeclaredMethods order wins.
     */
    private static Object call(Object o, String name, Object... args) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    // method handles, because reflective calls made often get generated accessors,
                    // which MicroEmulator's class loader cannot define
                    m.setAccessible(true);
                    // The receiver goes first, since an unreflected instance method takes it as
                    // its leading argument.
                    Object[] all = new Object[args.length + 1];
                    all[0] = o;
                    System.arraycopy(args, 0, all, 1, args.length);
                    try {
                        // invokeWithArguments unboxes and converts arguments, e.g. an Integer for
                        // an int parameter.
                        return MethodHandles.lookup().unreflect(m).invokeWithArguments(all);
                    } catch (Throwable t) {
                        // Exceptions are rethrown as they are, and other Throwables such as Errors
                        // are wrapped so the method can still declare only Exception.
                        if (t instanceof Exception) throw (Exception) t;
                        throw new RuntimeException(t);
                    }
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    private Object scene() throws Exception {
        // The scene is reached through the stage held in GameConstants.stage.
        return call(global("stage"), "getScene");
    }

    private long state() throws Exception {
        Object scene = scene();
        // Reads 0 while no scene exists, so every bit test stays false until one does.
        return scene == null ? 0L : ((Long) call(scene, "getState")).longValue();
    }

    /** One pass of JukeBoxMIDlet's loop for game 2. */
    private void frame() throws Exception {
        // as the MIDlet's loop does, a drawn frame stops the loading screen's thread, which would
        // otherwise go on clearing the back buffer
        if (((Boolean) call(canvas, "renderFrame")).booleanValue()) call(get(midlet, "screenManager"), "flush");
        // Advances the game by one step after drawing, in the same order as the MIDlet's loop.
        call(canvas, "tick");
        // 20 ms between passes gives the game real time to measure, since its clocks follow wall
        // time.
        Thread.sleep(20);
    }

    private void key(int code) throws Exception {
        // The key stays down for one full pass and is released before a second, so the game sees
        // both edges.
        call(canvas, "keyPressed", code);
        frame();
        call(canvas, "keyReleased", code);
        frame();
    }

    private void waitForState(long bit, int frames) throws Exception {
        // Runs up to frames passes and stops early once the bit is set. The failure message gives
        // the bit and the state reached.
        for (int i = 0; i < frames && (state() & bit) == 0; i++) frame();
        assertTrue("state " + bit + " not reached, at " + state(), (state() & bit) != 0);
    }

    private void toRace() throws Exception {
        // Bit 4 is the start screen; the later bits are 64, 8 and 16, which the lines below name
        // as the grid, the lights and the race.
        waitForState(4, 60);
        // the hint box types its text; fire shows it all, closes the box, then leaves the start screen
        for (int i = 0; i < 10 && (state() & 64) == 0; i++) key(FIRE);
        waitForState(64, 20);
        key(FIRE); // skips the grid presentation
        waitForState(8, 20);
        key(FIRE); // skips the lights
        waitForState(16, 20);
    }

    @Test
    public void loadsAndShowsTheStartScreenWithItsHint() throws Exception {
        start();
        waitForState(4, 60);
        Object scene = scene();
        // initStep back at 0 means loading has finished.
        assertEquals(0, ((Integer) get(scene, "initStep")).intValue());
        assertNotNull("hint box", get(scene, "messageBox"));
        assertTrue("the mode-0 hint is marked as shown", ((boolean[]) global("keyStates"))[0]);
        // Five opponents are set up in the scene.
        assertEquals(5, ((Object[]) get(scene, "opponents")).length);
        Field fade = staticField("HudRenderer", "fadeActive");
        // Up to 30 passes are allowed for the fade-in to end.
        for (int i = 0; i < 30 && fade.getBoolean(null); i++) frame();
        assertFalse("the fade-in after loading ends", fade.getBoolean(null));
    }

    @Test
    public void fireLeadsThroughGridAndLightsIntoTheRaceWhereTheBoatsPassTheFirstGate() throws Exception {
        start();
        toRace();
        key(FIRE); // the player starts
        Object scene = scene();
        Object[] cars = (Object[]) get(scene, "cars");
        // Race time and scene time are both taken before the first gate, so both differences cover
        // the same passes.
        int hold = (Integer) call(cars[0], "getHold"), elapsed = (Integer) get(scene, "elapsed");
        // Up to 800 passes are allowed for the player's boat to pass its first gate.
        for (int i = 0; i < 800 && ((Integer) get(cars[0], "state")).intValue() == 0; i++) frame();
        assertEquals("the player's boat passed gate 0", 1, ((Integer) get(cars[0], "state")).intValue());
        int raceTime = (Integer) call(cars[0], "getHold") - hold, frameTime = (Integer) get(scene, "elapsed") - elapsed;
        // Allows 10 % of the scene time, e.g. 800 ms for 8000 ms.
        assertEquals("the race clock keeps the frames' time", frameTime, raceTime, frameTime / 10);
        Object hud = get(scene, "hud");
        assertNotNull("the gate is praised", get(hud, "currentPraiseImage"));
        Field praise = staticField("PlayerRacer", "cooldown3");
        // Lets the praise cooldown fall to 2500 or below, up to 40 passes, before the score is
        // read.
        for (int i = 0; i < 40 && praise.getInt(null) > 2500; i++) frame();
        int[] points = {0, 4, 8, 16, 0};
        // The points table is indexed by eventType, e.g. eventType 2 must give a hitScore of 8, so
        // the gate was scored once and not twice.
        assertEquals("the gate counts once", points[(Integer) get(hud, "eventType")], ((Integer) get(hud, "hitScore")).intValue());
        int opponentsPast = 0;
        // Index 0 is the player, and each opponent with a nonzero gate state counts as having
        // passed one.
        for (int i = 1; i < cars.length; i++) {
            if (((Integer) get(cars[i], "state")).intValue() > 0) opponentsPast++;
        }
        assertTrue("opponents steer to the gates", opponentsPast > 0);
    }

    @Test
    public void inTheRaceTheCameraKeyTogglesTheRearViewAndFireSpendsAFullBoostMeter() throws Exception {
        start();
        toRace();
        key(FIRE); // the player starts
        Object scene = scene();
        Object player = ((Object[]) get(scene, "cars"))[0];
        key(UP);
        int hold = (Integer) call(player, "getHold");
        // Passes frames until 100 more of race time have run, up to 40 passes, to show the rear
        // view holds while racing.
        for (int i = 0; i < 40 && (Integer) call(player, "getHold") < hold + 100; i++) frame();
        assertTrue("the rear view stays on while racing", ((Boolean) get(scene, "useAltViewport")).booleanValue());
        key(UP);
        assertFalse("and turns off again", ((Boolean) get(scene, "useAltViewport")).booleanValue());
        // missCount is declared on the player's superclass, so it is looked up there. Setting it
        // to 5 fills the meter, and one FIRE must spend it all.
        Field meter = player.getClass().getSuperclass().getDeclaredField("missCount");
        meter.setAccessible(true);
        meter.setInt(player, 5); // five gate points
        key(FIRE);
        assertTrue("boosting", ((Boolean) call(player, "isCooling")).booleanValue());
        assertEquals(0, meter.getInt(player));
    }

    @Test
    public void theFinishVoiceAndTheResultsNameEveryRacerWhoStaysPlaced() throws Exception {
        start();
        staticField("GameConstants", "soundEnabled").setBoolean(null, true); // sound chosen in the launcher
        toRace();
        key(FIRE); // the player starts
        // Music 2 is the race track while sound is on.
        assertEquals("the race music plays while racing", 2, ((Byte) global("currentMusic")).intValue());
        Object[] cars = (Object[]) get(scene(), "cars");
        assertTrue("the player starts on the grid's lap, not a lap ahead",
                ((Integer) call(cars[0], "getPathLength")).intValue() <= ((Integer) call(cars[1], "getPathLength")).intValue());
        Field table = loader.loadClass("Strings").getDeclaredField("names");
        table.setAccessible(true);
        java.util.Set<String> names = new java.util.HashSet<String>();
        for (Object car : cars) {
            // The Strings.names table is indexed by each car's speed field. The set's size then
            // shows whether any two racers share a name.
            names.add(((String[]) table.get(null))[((Integer) get(car, "speed")).intValue()]);
            // Starting every car and marking it as past the finish line ends the race at once.
            call(car, "start"); // as the race starts those behind the player
            Field reached = car.getClass().getSuperclass().getDeclaredField("reached");
            reached.setAccessible(true);
            reached.set(car, Boolean.TRUE);
        }
        assertEquals("each racer has a name of its own", cars.length, names.size());
        // gates passed well enough to go beyond the top star
        Field score = get(scene(), "hud").getClass().getDeclaredField("hitScore");
        score.setAccessible(true);
        // A hitScore this large is far beyond any gate total a normal race reaches.
        score.set(get(scene(), "hud"), 1000000);
        // Bit 32 is the results state, reached within 20 passes.
        waitForState(32, 20);
        assertEquals("the result is in the career record", 1, ((Integer) get(global("hud"), "recordCount")).intValue());
        // Music codes 3 and above are the place voices.
        assertTrue("the voice for the place", ((Byte) global("currentMusic")).intValue() >= 3);
        java.util.Set<Integer> rows = new java.util.HashSet<Integer>();
        // Distinct row numbers in rankOrder show that each racer has a row.
        for (int row : (int[]) get(get(scene(), "hud"), "rankOrder")) rows.add(row);
        assertEquals("a row for each racer, in the order of their places", cars.length, rows.size());
        // the boats go on while the results show: each opponent takes its next two gates, and no
        // gate counts as missed
        int[] gates = new int[cars.length];
        int[] taken = new int[cars.length];
        // Runs up to 2000 passes until every opponent has changed its gate state twice. At f = 0,
        // gates[] still holds zeros, so no change is counted on the first pass.
        for (int f = 0, done = 0; f < 2000 && done < cars.length - 1; f++) {
            frame();
            done = 0;
            for (int i = 1; i < cars.length; i++) {
                int gate = ((Integer) get(cars[i], "state")).intValue();
                if (f > 0 && gate != gates[i]) taken[i]++;
                gates[i] = gate;
                if (taken[i] >= 2) done++;
            }
        }
        for (int i = 1; i < cars.length; i++) {
            // hitCount must stay 0 and finished false for every opponent after the finish.
            assertEquals("gates missed after the finish", 0, ((Integer) get(cars[i], "hitCount")).intValue());
            assertFalse("disqualified", ((Boolean) get(cars[i], "finished")).booleanValue());
        }
    }

    /** Holds key (0: none) until value i of the player's pose (SoftBody.localCoords) rises above (or falls below) limit. */
    private void steer(Object sensor, int key, int i, float limit, boolean above) throws Exception {
        // getMatrix fills pose and returns it, so the final check reads the values of the last
        // pass run.
        float[] pose = new float[12];
        if (key != 0) call(canvas, "keyPressed", key);
        // Runs while the value is still on the wrong side, up to 1000 passes. For example,
        // steer(sensor, RIGHT, 6, 0.6F, true) holds RIGHT until pose[6] reaches 0.6.
        for (int f = 0; f < 1000 && ((float[]) call(sensor, "getMatrix", pose))[i] < limit == above; f++) frame();
        if (key != 0) call(canvas, "keyReleased", key);
        assertTrue("the boat got there", pose[i] < limit != above);
    }

    @Test
    public void aBoatDrivenWideOfTheWaypointsTakesThePlacesOfTheBoatsItPasses() throws Exception {
        start();
        toRace();
        Object[] cars = (Object[]) get(scene(), "cars");
        Field pace = cars[1].getClass().getSuperclass().getDeclaredField("posY");
        pace.setAccessible(true);
        // posY is declared on the opponents' superclass, and dividing it by 10 lets the player
        // overtake them all.
        for (int i = 1; i < cars.length; i++) pace.setFloat(cars[i], pace.getFloat(cars[i]) / 10); // the opponents crawl
        key(FIRE); // the player starts
        Object sensor = get(get(scene(), "player"), "sensor");
        // a little right, then on up the first straight about 1500 beside the waypoints' line (x 0)
        steer(sensor, RIGHT, 6, 0.6F, true);
        steer(sensor, 0, 9, 1500, true);
        steer(sensor, LEFT, 6, 0.15F, false);
        steer(sensor, 0, 11, 4500, true);
        // the places are updated once a second
        for (int i = 0; i < 100 && ((Integer) call(cars[0], "getPlace")).intValue() != 0; i++) frame();
        assertEquals("first, past the crawling boats", 0, ((Integer) call(cars[0], "getPlace")).intValue());
    }

    @Test
    public void theRightSoftKeyLabelEndsAtTheRightEdgeItIsGiven() throws Exception {
        start();
        waitForState(4, 60);
        // Waits for loading, the fade-in, to end so the pause key is taken.
        for (int i = 0; i < 60 && ((Boolean) get(scene(), "loading")).booleanValue(); i++) frame(); // the fade-in
        key(RIGHT_SOFT); // the pause menu: its right soft key label is drawn right-aligned at x width - 5
        // The width and height come from the scrollX and scrollY globals.
        int w = (Integer) global("scrollX"), h = (Integer) global("scrollY"), left = w, right = -1;
        int[] footer = new int[w * 20];
        // Copies the bottom 20 rows of the back buffer into footer, one row of w pixels after
        // another.
        call(call(global("backBuffer"), "getImage"), "getRGB", footer, 0, w, 0, h - 20, w, 20);
        for (int i = 0; i < footer.length; i++) {
            // Scans only columns past the middle. For example, with w = 240, columns 121 to 239
            // are scanned and the label must end before 235.
            if (i % w > w / 2 && (footer[i] & 0xFFFFFF) == 0xFFD800) { // the label's yellow
                left = Math.min(left, i % w);
                right = Math.max(right, i % w);
            }
        }
        assertTrue("drawn from x " + left + " to " + right, left < right && right < w - 5);
    }

    @Test
    public void theRaceEndShowsAndRecordsTheResultThenPlaysTheReplayAndQuits() throws Exception {
        start();
        toRace();
        key(FIRE); // the player starts
        Object[] cars = (Object[]) get(scene(), "cars");
        assertTrue(((Boolean) call(cars[0], "isRacing")).booleanValue());
        // the laps are skipped: every boat is marked as having crossed the finish line
        for (Object car : cars) {
            Field reached = car.getClass().getSuperclass().getDeclaredField("reached");
            reached.setAccessible(true);
            // Every boat marked past the finish ends the race without running the laps.
            reached.set(car, Boolean.TRUE);
        }
        waitForState(32, 20);
        Object tracker = global("hud"), results = get(scene(), "hud"), stage = get(scene(), "stage");
        assertEquals("the result is in the career record", 1, ((Integer) get(tracker, "recordCount")).intValue());
        // the record rows compare with the stage's records: none yet, so they show the new-record line
        assertEquals(-1, ((Integer) get(results, "targetScore")).intValue());
        assertEquals(-1, ((Integer) get(results, "bestScore")).intValue());
        // The player's time must now equal what the stage returns from getThirdIndex.
        assertEquals("the race time is the stage's record now", get(results, "playerScore"), call(stage, "getThirdIndex"));
        key(FIRE); // shows the result
        // the replay key works once the result panel has settled
        for (int i = 0; i < 5 && (state() & 1024) == 0; i++) key(RIGHT_SOFT);
        waitForState(1024, 5);
        for (int i = 0; i < 30; i++) frame();
        key(RIGHT_SOFT); // the free camera closes in on the boat
        Object scene = scene(), camera = get(scene, "viewport");
        // Up to 60 passes are allowed for the free camera to settle on the boat.
        for (int i = 0; i < 60 && !((Boolean) get(scene, "settled")).booleanValue(); i++) frame();
        int x = (Integer) call(camera, "getTx"), z = (Integer) call(camera, "getTz");
        call(canvas, "keyPressed", LEFT);
        int moved = 0;
        // Holds LEFT for up to 60 passes, until the camera has moved 300 in x plus z combined.
        for (int i = 0; i < 60 && moved < 300; i++) {
            frame();
            moved = Math.abs((Integer) call(camera, "getTx") - x) + Math.abs((Integer) call(camera, "getTz") - z);
        }
        call(canvas, "keyReleased", LEFT);
        assertTrue("Left orbits the free camera around the boat", moved >= 300);
        key(FIRE); // ends the replay
        // 1056 is 1024 | 32, so both the replay and the results bits must be clear.
        assertEquals(0L, state() & 1056L);
    }

    @Test
    public void pauseMenuQuitsToTheLauncherAfterConfirmation() throws Exception {
        start();
        waitForState(4, 60);
        key(RIGHT_SOFT);
        assertTrue(((Boolean) get(scene(), "paused")).booleanValue());
        key(DOWN); // Quit
        key(FIRE); // asks for confirmation
        // The game stays open while the confirmation shows.
        assertNotNull(get(midlet, "canvas"));
        key(DOWN); // Yes
        key(FIRE);
        // The launcher has no game canvas, so the field is null.
        assertNull("back in the launcher", get(midlet, "canvas"));
    }

    @Test
    public void restartFromThePauseMenuGoesBackToTheStartScreen() throws Exception {
        start();
        toRace();
        key(RIGHT_SOFT);
        key(DOWN);
        key(DOWN);
        key(DOWN); // Restart
        key(FIRE); // asks for confirmation
        key(DOWN); // Yes
        key(FIRE);
        // 20 is 16 | 4: only bit 4 may remain, so the game is on the start screen and no longer
        // racing.
        assertEquals(4L, state() & 20L);
        assertFalse(((Boolean) get(scene(), "paused")).booleanValue());
    }

    @Test
    public void pauseMenuOptionsChangeTheSoundAndGraphicsSettings() throws Exception {
        start();
        staticField("GameConstants", "soundEnabled").setBoolean(null, true); // sound chosen in the launcher
        waitForState(4, 60);
        key(RIGHT_SOFT);
        key(DOWN);
        key(DOWN); // Options
        key(FIRE); // sound page
        key(DOWN); // music
        key(LEFT); // off
        Object music = global("currentMusic");
        // State 0 is Player.CLOSED, and 400 below is Player.STARTED, from MIDP's media Player.
        assertEquals("the track that played stops (Player.CLOSED)", 0, call(get(global("gameState"), "midiPlayer"), "getState"));
        // With music off, playMidi must leave currentMusic as it was.
        call(global("gameState"), "playMidi", 3, 1);
        assertEquals("the music calls are silent", music, global("currentMusic"));
        key(RIGHT); // on
        assertEquals("the track plays again (Player.STARTED)", 400, call(get(global("gameState"), "midiPlayer"), "getState"));
        key(DOWN);
        key(FIRE); // graphics page
        boolean wake = ((Boolean) global("musicOn")).booleanValue();
        key(LEFT); // wake trail
        // The wake-trail option on the graphics page flips both musicOn and sfxOn together.
        assertEquals(!wake, ((Boolean) global("musicOn")).booleanValue());
        assertEquals(!wake, ((Boolean) global("sfxOn")).booleanValue());
    }

    @Test
    public void keysAreTakenAgainWhenTheGameIsShownAfterBeingHidden() throws Exception {
        start();
        waitForState(4, 60);
        call(canvas, "hideNotify");
        // hideNotify sets bit 2, and while it is set the pause key is ignored.
        assertEquals("suspended", 2L, state() & 2L);
        key(RIGHT_SOFT);
        assertFalse(((Boolean) get(scene(), "paused")).booleanValue());
        call(canvas, "showNotify");
        // showNotify clears bit 2, after which the same key opens the pause menu.
        assertEquals(0L, state() & 2L);
        key(RIGHT_SOFT);
        assertTrue(((Boolean) get(scene(), "paused")).booleanValue());
    }
}
