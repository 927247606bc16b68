import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.PipedReader;
import java.io.PipedWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

import standin.ControllerDevice;

/**
 * The Bluetooth controller's jobs, run with JukeBoxMIDlet in MicroEmulator (headless, in-process),
 * BlueCove's emulated stack in the same JVM, and the stand-in controller (stubs/standin) on a stack
 * of its own, driven by the commands each test writes to it.
 */
public class ControllerTest {
    private static final String SCRIPT = "stubs/standin/joystick.txt";
    /**
     * Key codes that press sends to the canvas in toCarousel.
     */
    private static final int FIRE = -5, DOWN = -2;

    /** The program under test, with the battery reports it is handed kept for the checks. */
    public static class Recorder extends JukeBoxMIDlet {
        /**
         * Each entry is level/max/warning/min. It is a Vector because the program's threads append
         * to it while the test thread reads it.
         */
        final java.util.List<String> battery = new java.util.Vector<String>();

        public void batteryUpdate(BatteryEvent event) {
            battery.add(event.getLevel() + "/" + event.getMax() + "/" + event.getWarning() + "/" + event.getMin());
            super.batteryUpdate(event);
        }
    }

    private Recorder midlet;
    private Common common;
    private PipedWriter device;
    private String address;

    /** The emulated radio: the program's threads share one stack, each stand-in device has its own. */
    @BeforeClass
    public static void radio() throws Exception {
        EmulatorTestsHelper.startInProcessServer();
        EmulatorTestsHelper.useThreadLocalEmulator();
        // The test thread's stack becomes the default, so threads that the program starts later,
        // without a stack of their own, use the same one.
        BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
    }

    /** Switches the stand-in controller on; script: its set-up records, or null for none. */
    private void controller(String script) throws Exception {
        device = new PipedWriter();
        ControllerDevice d = new ControllerDevice("JS1", script, new PipedReader(device));
        EmulatorTestsHelper.runNewEmulatorStack(d);
        // Polls every 20 ms until the device reports ready; the address is valid only after that.
        while (!d.isReady()) {
            Thread.sleep(20);
        }
        address = d.getAddress();
    }

    private void send(String commands) throws Exception {
        device.write(commands + "\n");
        device.flush();
        // Gives the device and the program time to act before the next step checks anything.
        Thread.sleep(300);
    }

    private String quickConnect() {
        return "controller-quickconnect-1: JS1:btspp://" + address + ":1;authenticate=false;encrypt=false\n";
    }

    private void start(String jadLines, RecordStoreManager rms) throws Exception {
        set(JukeBoxMIDlet.class, null, "exiting", Boolean.FALSE);
        // The Recorder subclass is the class launched, so battery reports are captured.
        common = InProcessEmulator.prepare("MIDlet-1: JukeBox, , JukeBoxMIDlet\n" + jadLines, null, "ControllerTest$Recorder", "--usesystemclassloader");
        // Passing the previous run's record store lets a restart see what that run saved.
        if (rms != null) {
            common.setRecordStoreManager(rms);
        }
        common.initMIDlet(true);
        midlet = (Recorder) MIDletBridge.getCurrentMIDlet();
    }

    @After
    public void stop() throws Exception {
        // Only some tests start the program or a device, so both steps check for null. The program
        // quits first, then the device.
        if (midlet != null) {
            quitProgram();
        }
        if (device != null) {
            device.write("quit\n");
            device.flush();
            Thread.sleep(300);
        }
    }

    private void quitProgram() throws Exception {
        // The hub is stopped first, then the emulator. The pause lets their threads wind down
        // before the next start.
        if (hub().isRunning()) {
            hub().stop();
        }
        InProcessEmulator.stop(midlet);
        midlet = null;
        Thread.sleep(600);
    }

    /**
     * o is null for a static field.
     */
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

    private ListenerHub hub() throws Exception {
        // The program keeps its ListenerHub in the field dataStore.
        return (ListenerHub) get(JukeBoxMIDlet.class, midlet, "dataStore");
    }

    private JukeBoxCanvas canvas() throws Exception {
        return (JukeBoxCanvas) get(JukeBoxMIDlet.class, midlet, "canvas");
    }

    private int canvasInt(String name) throws Exception {
        return ((Integer) get(JukeBoxCanvas.class, canvas(), name)).intValue();
    }

    private Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Waits up to ms for a screen of the given class and returns it. */
    private Displayable await(Class<?> screen, long ms) throws Exception {
        // Polls every 50 ms, so ms = 3000 allows up to 60 checks. The assertion names the screen
        // that was shown instead.
        for (long t = 0; t < ms && !screen.isInstance(current()); t += 50) {
            Thread.sleep(50);
        }
        assertTrue("expected " + screen + ", shown: " + current(), screen.isInstance(current()));
        return current();
    }

    private java.util.List<String> items() throws Exception {
        List list = (List) await(MenuList.class, 3000);
        java.util.List<String> items = new ArrayList<String>();
        for (int i = 0; i < list.size(); ++i) {
            items.add(list.getString(i));
        }
        return items;
    }

    private void select(String item) throws Exception {
        MenuList list = (MenuList) await(MenuList.class, 3000);
        // Finds the entry by its text, then selects it and fires SELECT_COMMAND as a user's pick
        // would.
        int i = items().indexOf(item);
        assertTrue(item + " in " + items(), i >= 0);
        list.setSelectedIndex(i, true);
        list.commandAction(List.SELECT_COMMAND, list);
    }

    /** Waits for the next timed message (up to ms) and returns its text. */
    private String message(long ms) throws Exception {
        InfoForm form = (InfoForm) await(InfoForm.class, ms);
        // The message text is the first item of the InfoForm.
        return ((StringItem) form.get(0)).getText();
    }

    private String progress() throws Exception {
        MenuForm form = (MenuForm) await(MenuForm.class, 3000);
        return ((StringItem) form.get(0)).getText();
    }

    private String s(int id) {
        return StringBundle.getInstance().getString(id);
    }

    private String s(int id, String arg) {
        // Fills the single argument into string id, for example the device name in "connected".
        return StringBundle.getInstance().formatString(id, new String[] {arg});
    }

    /** Starts the program without auto-connect and opens the controller menu as the canvas does. */
    private void openMenu(String jadLines) throws Exception {
        // With auto-connect off, the program waits for the menu instead of connecting on its own.
        start("zc-ac-enabled: false\n" + jadLines, null);
        midlet.controllerUi.showForward(canvas());
    }

    /** From the controller menu: quick-connect entry JS1, then the "connected" message and the canvas. */
    private void connectByQuickConnect() throws Exception {
        // Entry s(2) lists the quick-connect devices. Picking JS1 must show s(11) within 10 s,
        // then return to the canvas with the hub running.
        select(s(2));
        select("JS1");
        assertEquals(s(11, "JS1"), message(10000));
        assertSame(canvas(), await(JukeBoxCanvas.class, 4000));
        assertTrue(hub().isRunning());
    }

    @Test
    public void controllerMenuOffersSearchAndAutoConnectAndGoesBack() throws Exception {
        openMenu("");
        assertEquals(s(0), await(MenuList.class, 3000).getTitle());
        // With no device known, the menu offers only s(3) and s(19).
        assertEquals(java.util.Arrays.asList(s(3), s(19)), items());
        MenuList list = (MenuList) current();
        // The back command is read from a private field, since the list exposes no getter for it.
        Command back = (Command) get(MenuList.class, list, "backCommand");
        list.commandAction(back, list);
        assertSame(canvas(), await(JukeBoxCanvas.class, 2000));
    }

    @Test
    public void searchFindsTheControllerConnectsToItAndCanBeCancelled() throws Exception {
        controller(SCRIPT);
        openMenu("");
        select(s(3));
        assertEquals(s(5), progress());
        java.util.List<String> found = items();
        assertEquals(1, found.size());
        assertTrue(found.get(0), found.get(0).endsWith(address));

        select(found.get(0));
        assertEquals(s(11, found.get(0)), message(15000));
        await(JukeBoxCanvas.class, 4000);
        midlet.controllerUi.showForward(canvas());
        // Entry s(4) disconnects and shows s(14) with the device name.
        select(s(4));
        assertEquals(s(14, found.get(0)), message(8000));
        select(s(3));
        MenuForm form = (MenuForm) await(MenuForm.class, 2000);
        Command cancel = (Command) get(MenuForm.class, form, "actionCommand");
        // Cancelling the second search returns to a menu in which s(3) is the second-last entry.
        form.commandAction(cancel, form);
        assertEquals(s(3), items().get(items().size() - 2));
    }

    @Test
    public void searchWithNoControllerSaysSo() throws Exception {
        openMenu("");
        select(s(3));
        // A search that finds nothing ends with message s(9), then the menu with s(3) first.
        assertEquals(s(9), message(15000));
        assertEquals(s(3), items().get(0));
    }

    @Test
    public void sticksAndButtonsDriveTheCarousel() throws Exception {
        controller(SCRIPT);
        start("zc-ac-enabled: false\n" + quickConnect(), null);
        toCarousel();
        midlet.controllerUi.showForward(canvas());
        connectByQuickConnect();
        // Waits up to 2 s for the canvas to be shown, then lets it settle.
        for (int i = 0; i < 40 && !canvas().isShown(); ++i) {
            Thread.sleep(50);
        }
        Thread.sleep(500);
        assertEquals(0, canvasInt("chapter"));
        // A full right stick followed by neutral moves the carousel from chapter 0 to 1.
        send("stick 127 0");
        Thread.sleep(300);
        send("stick 0 0");
        Thread.sleep(1200);
        assertEquals(1, canvasInt("chapter"));
        // Holding button 3 and releasing it must bring the canvas to state 2 within 2 s.
        send("hold 3");
        Thread.sleep(300);
        send("hold");
        for (int i = 0; i < 40 && canvasInt("state") != 2; ++i) {
            Thread.sleep(50);
        }
        assertEquals(2, canvasInt("state"));
    }

    private void toCarousel() throws Exception {
        // Walks the canvas through states 0, 7, 9, 8 and 1 with the splash skip and fire and down
        // presses.
        waitState(0);
        InProcessEmulator.skipSplash(canvas());
        waitState(7);
        press(FIRE);
        waitState(9);
        press(DOWN);
        press(FIRE);
        waitState(8);
        press(DOWN);
        press(FIRE);
        waitState(1);
    }

    private void waitState(int state) throws Exception {
        // canvas() may be null before the program creates it. The loop waits up to 100 × 50 ms = 5
        // s.
        for (int i = 0; i < 100 && !(canvas() != null && canvasInt("state") == state); ++i) {
            Thread.sleep(50);
        }
        assertEquals(state, canvasInt("state"));
        Thread.sleep(300);
    }

    private void press(int key) throws Exception {
        InProcessEmulator.press(canvas(), key);
    }

    @Test
    public void batteryReportsReachTheProgramClampedToTheDevicesLimits() throws Exception {
        controller(SCRIPT);
        openMenu(quickConnect());
        connectByQuickConnect();
        send("battery 2500");
        send("battery 3500");
        // 2500 arrives as it is, but 3500 arrives as 3000, the maximum. Warning 2200 and minimum
        // 2000 stay fixed.
        assertEquals(java.util.Arrays.asList("2500/3000/2200/2000", "3000/3000/2200/2000"), midlet.battery);
    }

    @Test
    public void userDisconnectAndLostLinkBringBackTheMenuWithConnectToLast() throws Exception {
        controller(SCRIPT);
        openMenu(quickConnect());
        connectByQuickConnect();
        midlet.controllerUi.showForward(canvas());
        // While connected, the menu offers s(4) and s(19).
        assertEquals(java.util.Arrays.asList(s(4), s(19)), items());
        select(s(4));
        assertEquals(s(14, "JS1"), message(8000));
        assertFalse(hub().isRunning());

        // After a disconnect, s(1) heads the menu and reconnects to the last device.
        assertEquals(s(1), items().get(0));
        select(s(1));
        assertEquals(s(11, "JS1"), message(10000));
        await(JukeBoxCanvas.class, 4000);
        assertTrue(hub().isRunning());
        // The device closing the link brings back the same menu, with the hub stopped.
        send("close");
        assertEquals(s(1), items().get(0));
        assertFalse(hub().isRunning());
    }

    @Test
    public void lastControllerAndAutoConnectChoiceSurviveARestart() throws Exception {
        controller(SCRIPT);
        start("zc-ac-enabled: true\n" + quickConnect(), null);
        assertEquals(java.util.Arrays.asList("JS1"), items());
        select("JS1");
        assertEquals(s(11, "JS1"), message(10000));
        await(JukeBoxCanvas.class, 4000);
        midlet.controllerUi.showForward(canvas());
        // s(20) shows s(22). The record store is then kept across the restart that follows.
        select(s(20));
        assertEquals(s(22), message(3000));
        await(MenuList.class, 3000);
        RecordStoreManager rms = common.getRecordStoreManager();
        quitProgram();

        // Restarted with auto-connect on and no quick-connect line, the program stays on the
        // canvas. Its menu starts with s(1) for the stored device.
        start("zc-ac-enabled: true\n", rms);
        Thread.sleep(500);
        assertSame(canvas(), current());
        midlet.controllerUi.showForward(canvas());
        assertEquals(java.util.Arrays.asList(s(1), s(3), s(19)), items());
        select(s(19));
        assertEquals(s(21), message(3000));
        await(MenuList.class, 3000);
        quitProgram();

        // Even with the JAD line set to false, the third start connects to JS1 on its own, so the
        // choices stored by the earlier runs decide.
        start("zc-ac-enabled: false\n", rms);
        assertEquals(s(11, "JS1"), message(10000));
        await(JukeBoxCanvas.class, 4000);
    }

    @Test
    public void shortFramesAreSkippedAndABadLengthEndsTheLink() throws Exception {
        controller(SCRIPT);
        openMenu(quickConnect());
        connectByQuickConnect();
        // A four-byte frame is skipped: the link stays up and the next battery report still
        // arrives.
        send("raw 03 A1 11 0B");
        send("battery 2100");
        assertEquals(java.util.Arrays.asList("2100/3000/2200/2000"), midlet.battery);
        assertTrue(hub().isRunning());
        // A frame that starts with byte 80 hex and has 128 bytes after it ends the link.
        StringBuffer tooLong = new StringBuffer("raw 80");
        for (int i = 0; i < 128; ++i) {
            tooLong.append(" 00");
        }
        send(tooLong.toString());
        assertEquals(s(1), items().get(0));
        assertFalse(hub().isRunning());
    }

    @Test
    public void handshakeThatNeverEndsFailsAfterTheWatchdog() throws Exception {
        controller(null);
        openMenu(quickConnect());
        select(s(2));
        select("JS1");
        long t0 = System.currentTimeMillis();
        assertEquals(s(12), message(25000));
        assertTrue(System.currentTimeMillis() - t0 > 14000);
        assertFalse(hub().isRunning());
        // After the failure, the quick-connect list offers JS1 again.
        assertEquals(java.util.Arrays.asList("JS1"), items());
    }
}
