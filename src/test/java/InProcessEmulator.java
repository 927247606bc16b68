import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** Starts JukeBoxMIDlet in MicroEmulator in this process, headless, as the tests drive it. */
final class InProcessEmulator {
    private InProcessEmulator() {
    }

    /**
     * Starts the MIDlet with the given JAD text on a 240x320 screen and an in-memory record store.
     * The URLs the MIDlet asks the platform to open go to requests when it is not null.
     */
    static MIDlet start(String jadText, List<String> requests) throws Exception {
        Common common = prepare(jadText, requests, "JukeBoxMIDlet", "--usesystemclassloader");
        common.initMIDlet(true);
        return shown(MIDletBridge.getCurrentMIDlet());
    }

    /**
     * Waits until the MIDlet's first screen is shown, at most 5 s. A game started before that is
     * made current after the launcher's show event, which then finds the launcher released and
     * ends the display's event thread: the game is never shown and its loop runs at 2 frames a second.
     */
    static MIDlet shown(MIDlet midlet) throws Exception {
        Display display = Display.getDisplay(midlet);
        for (int i = 0; i < 500 && (display.getCurrent() == null || !display.getCurrent().isShown()); i++) {
            Thread.sleep(10);
        }
        return midlet;
    }

    /**
     * Sets the emulator up for the MIDlet class as start does, without starting it; the extra
     * arguments go before the screen size.
     */
    static Common prepare(String jadText, final List<String> requests, String midletClass, String... extra) throws Exception {
        File jad = File.createTempFile("jukebox", ".jad");
        jad.deleteOnExit();
        FileWriter out = new FileWriter(jad);
        out.write(jadText);
        out.close();
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return displayComponent; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            public InputStream getResourceAsStream(String name) { return InProcessEmulator.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) {
                if (requests != null) {
                    requests.add(url);
                }
                return false;
            }
        };
        List<String> args = new ArrayList<String>(Arrays.asList("--rms", "memory"));
        args.addAll(Arrays.asList(extra));
        args.addAll(Arrays.asList("--resizableDevice", "240", "320", midletClass, "--propertiesjad", jad.getAbsolutePath()));
        Common common = new Common(context);
        common.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        return common;
    }

    /** Holds a key on the launcher's canvas until a frame takes it (its key cooldown starts again), at most 10 s, then lets go. */
    static void press(JukeBoxCanvas canvas, int key) throws Exception {
        long last = cooldown(canvas);
        canvas.keyPressed(key);
        for (int i = 0; i < 1000; ++i) {
            Thread.sleep(10);
            long now = cooldown(canvas);
            if (now > last) {
                break;
            }
            last = now;
        }
        canvas.keyReleased(key);
    }

    /**
     * Ends the launcher's splash as its right soft key does (the splash timer to 7000 ms), without
     * the key: a release that came late would carry it into the language menu, where it quits.
     */
    static void skipSplash(JukeBoxCanvas canvas) throws Exception {
        java.lang.reflect.Field f = JukeBoxCanvas.class.getDeclaredField("stateTimer");
        f.setAccessible(true);
        synchronized (canvas) {
            f.setLong(canvas, 7000L);
        }
    }

    /**
     * Read without the canvas's lock: frames hold it almost all the time, and a press that waited
     * for it could hold the key into the next screen (the intro's right soft key then quit the
     * MIDlet at the language question, and its loop waited for ever on the destroyed display).
     */
    private static long cooldown(JukeBoxCanvas canvas) throws Exception {
        java.lang.reflect.Field f = JukeBoxCanvas.class.getDeclaredField("keyCooldown");
        f.setAccessible(true);
        return f.getLong(canvas);
    }

    /**
     * Ends the MIDlet's loop, then destroys the MIDlet. The loop has to end first: it would wait
     * for ever on a repaint of the destroyed display, and the next test clears the static exit flag.
     */
    static void stop(JukeBoxMIDlet midlet) throws Exception {
        java.lang.reflect.Field exiting = JukeBoxMIDlet.class.getDeclaredField("exiting");
        java.lang.reflect.Field loop = JukeBoxMIDlet.class.getDeclaredField("gameThread");
        exiting.setAccessible(true);
        loop.setAccessible(true);
        exiting.set(null, Boolean.TRUE);
        if (loop.get(midlet) != null) {
            ((Thread) loop.get(midlet)).join(5000);
        }
        midlet.destroyApp(true);
    }
}
