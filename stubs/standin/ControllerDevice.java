package standin;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

/**
 * STAND-IN DEVICE, not part of the program: a Bluetooth joystick controller for the emulated
 * BlueCove stack (bluecove.stack=emulator). It is a plain Java SE program. It makes its local
 * device discoverable, registers an RFCOMM service under the UUID the program searches for, waits
 * for the program to connect, and then writes the frames of the controller protocol that its
 * commands ask for, one command per line: first the lines of the script file given as argument
 * (once for every connection), then the lines of its standard input. It sends nothing on its own.
 * When the program closes the link, the device waits for the next connection.
 *
 * Frame: [N][payload of N bytes], payload = [0xA1][type][...]. Commands:
 *   config KEY VALUE        type 5  (KEY 1 buttons, 2 sticks, 3 axis bits, 14/15/16 battery
 *                                    max/min/warning; "end" or -1 ends the set-up)
 *   end                     type 5 with key -1
 *   button ID VALUE NAME    type 4  (payload zero-padded to 37 bytes)
 *   info NAME               type 3  (payload zero-padded to 45 bytes)
 *   stick X Y | stick16 X Y | stick32 X Y     types 8, 9, 10 (stick 0)
 *   hold [ID ...]           type 7  (held button ids, ascending, empty slots 0xFE)
 *   battery LEVEL           type 17
 *   raw HEX ...             the bytes as given (for broken frames)
 *   sleep MS                wait
 *   close                   drop the link and wait for the next connection
 *   quit                    drop the link and end
 * Lines starting with # are comments.
 */
public final class ControllerDevice implements Runnable {
    public static final String SERVICE_UUID = "8e1f0cf7508f4875b62cfbb67fd34812";

    private final String serviceName;
    private final String script;
    private final BufferedReader commands;
    private final BlockingQueue<String> queue = new LinkedBlockingQueue<String>();
    private volatile StreamConnection lostLink;
    private volatile boolean quitting;
    private StreamConnectionNotifier notifier;
    private volatile StreamConnection link;
    private OutputStream out;
    private InputStream in;
    private volatile boolean ready;
    private volatile String address;

    public ControllerDevice(String serviceName, String script, Reader commands) {
        this.serviceName = serviceName;
        this.script = script;
        this.commands = new BufferedReader(commands);
    }

    /** True once the service is registered and the device waits for a connection. */
    public boolean isReady() {
        return this.ready;
    }

    /** The Bluetooth address of this device, known once it is ready. */
    public String getAddress() {
        return this.address;
    }

    public static void main(String[] args) throws Exception {
        String script = args.length > 0 ? args[0] : null;
        new ControllerDevice("JS1", script, new InputStreamReader(System.in)).run();
    }

    public void run() {
        LocalDevice local = null;
        try {
            local = LocalDevice.getLocalDevice();
            local.setDiscoverable(DiscoveryAgent.GIAC);
            this.address = local.getBluetoothAddress();
            this.notifier = (StreamConnectionNotifier) Connector.open("btspp://localhost:" + SERVICE_UUID
                    + ";name=" + this.serviceName + ";authenticate=false;encrypt=false");
            System.out.println("controller " + local.getBluetoothAddress() + " (" + local.getFriendlyName()
                    + ") waits for a connection");
            readCommands();
            int state = LINK_CLOSED;
            while (state != QUIT) {
                this.ready = true;
                this.link = this.notifier.acceptAndOpen();
                this.out = this.link.openOutputStream();
                watchLink(this.link);
                System.out.println("connected");
                state = this.script == null ? EOF : runScript(new BufferedReader(new FileReader(this.script)));
                if (state == EOF) {
                    state = runCommands();
                }
                closeLink();
            }
        } catch (IOException e) {
            if (!this.quitting) {
                System.out.println("controller stopped: " + e);
            }
        }
        try {
            if (this.notifier != null) {
                this.notifier.close();
            }
            if (local != null) {
                local.setDiscoverable(DiscoveryAgent.NOT_DISCOVERABLE);
            }
        } catch (IOException e) {
        }
        System.out.println("switched off");
    }

    private static final int EOF = 0;
    private static final int LINK_CLOSED = 1;
    private static final int QUIT = 2;
    private static final int NEXT = 3;

    /**
     * Hands the lines of the command input to the queue; its end counts as "quit". A "quit" while
     * no program is connected ends the wait for a connection.
     */
    private void readCommands() {
        Thread reader = new Thread() {
            public void run() {
                try {
                    String line;
                    while ((line = commands.readLine()) != null && !quit(line)) {
                        queue.add(line);
                    }
                } catch (IOException e) {
                }
                quit("quit");
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    private boolean quit(String line) {
        if (!line.trim().equals("quit")) {
            return false;
        }
        this.quitting = true;
        this.queue.add(line);
        if (this.link == null) {
            try {
                this.notifier.close();
            } catch (IOException e) {
            }
        }
        return true;
    }

    /** The program never writes; the read ends when it closes the link. */
    private void watchLink(final StreamConnection watched) throws IOException {
        final InputStream in = this.in = watched.openInputStream();
        Thread watcher = new Thread() {
            public void run() {
                try {
                    while (in.read() >= 0) {
                    }
                } catch (IOException e) {
                }
                lostLink = watched;
            }
        };
        watcher.setDaemon(true);
        watcher.start();
    }

    private int runScript(BufferedReader in) throws IOException {
        String line;
        while ((line = in.readLine()) != null) {
            int state = runLine(line);
            if (state != NEXT) {
                return state;
            }
        }
        return EOF;
    }

    private int runCommands() {
        while (true) {
            String line;
            try {
                line = this.queue.poll(100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                return QUIT;
            }
            if (line == null) {
                if (this.lostLink == this.link) {
                    System.out.println("the program closed the link");
                    return LINK_CLOSED;
                }
                continue;
            }
            int state = runLine(line);
            if (state != NEXT) {
                return state;
            }
        }
    }

    private int runLine(String line) {
        line = line.trim();
        if (line.length() == 0 || line.startsWith("#")) {
            return NEXT;
        }
        if (line.equals("quit")) {
            return QUIT;
        }
        if (line.equals("close")) {
            return LINK_CLOSED;
        }
        try {
            execute(line);
        } catch (IOException e) {
            System.out.println("link lost: " + e);
            return LINK_CLOSED;
        } catch (RuntimeException e) {
            System.out.println("bad command: " + line + " (" + e + ")");
        }
        return NEXT;
    }

    private void execute(String line) throws IOException {
        StringTokenizer t = new StringTokenizer(line);
        String cmd = t.nextToken();
        if (cmd.equals("config")) {
            String key = t.nextToken();
            send(config(key.equals("end") ? -1 : Integer.parseInt(key), t.hasMoreTokens() ? Integer.parseInt(t.nextToken()) : 0));
        } else if (cmd.equals("end")) {
            send(config(-1, 0));
        } else if (cmd.equals("button")) {
            int id = Integer.parseInt(t.nextToken());
            int value = Integer.parseInt(t.nextToken());
            byte[] name = utf8(t.hasMoreTokens() ? t.nextToken() : "");
            byte[] p = new byte[Math.max(37, 5 + name.length)];
            p[2] = (byte) id;
            p[3] = (byte) value;
            p[4] = (byte) name.length;
            System.arraycopy(name, 0, p, 5, name.length);
            send(typed(p, 4));
        } else if (cmd.equals("info")) {
            byte[] name = utf8(t.nextToken());
            byte[] p = new byte[Math.max(45, 13 + name.length)];
            p[12] = (byte) name.length;
            System.arraycopy(name, 0, p, 13, name.length);
            send(typed(p, 3));
        } else if (cmd.equals("stick")) {
            send(typed(new byte[] {0, 0, 0, (byte) Integer.parseInt(t.nextToken()), (byte) Integer.parseInt(t.nextToken())}, 8));
        } else if (cmd.equals("stick16")) {
            byte[] p = new byte[7];
            put(p, 3, Integer.parseInt(t.nextToken()), 2);
            put(p, 5, Integer.parseInt(t.nextToken()), 2);
            send(typed(p, 9));
        } else if (cmd.equals("stick32")) {
            byte[] p = new byte[11];
            put(p, 3, Integer.parseInt(t.nextToken()), 4);
            put(p, 7, Integer.parseInt(t.nextToken()), 4);
            send(typed(p, 10));
        } else if (cmd.equals("hold")) {
            int[] ids = new int[t.countTokens()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = Integer.parseInt(t.nextToken());
            }
            Arrays.sort(ids);
            byte[] p = new byte[8];
            for (int i = 0; i < 6; i++) {
                p[2 + i] = i < ids.length ? (byte) ids[i] : (byte) 0xFE;
            }
            send(typed(p, 7));
        } else if (cmd.equals("battery")) {
            byte[] p = new byte[4];
            put(p, 2, Integer.parseInt(t.nextToken()), 2);
            send(typed(p, 17));
        } else if (cmd.equals("raw")) {
            byte[] b = new byte[t.countTokens()];
            for (int i = 0; i < b.length; i++) {
                b[i] = (byte) Integer.parseInt(t.nextToken(), 16);
            }
            write(b);
        } else if (cmd.equals("sleep")) {
            try {
                Thread.sleep(Long.parseLong(t.nextToken()));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } else {
            throw new IllegalArgumentException("unknown command");
        }
    }

    private static byte[] config(int key, int value) {
        byte[] p = new byte[7];
        p[2] = (byte) key;
        put(p, 3, value, 4);
        return typed(p, 5);
    }

    private static byte[] typed(byte[] payload, int type) {
        payload[0] = (byte) 0xA1;
        payload[1] = (byte) type;
        return payload;
    }

    private static void put(byte[] p, int off, int value, int size) {
        for (int i = size - 1; i >= 0; i--) {
            p[off + i] = (byte) value;
            value >>= 8;
        }
    }

    private static byte[] utf8(String s) throws UnsupportedEncodingException {
        return s.getBytes("UTF-8");
    }

    private void send(byte[] payload) throws IOException {
        byte[] frame = new byte[payload.length + 1];
        frame[0] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 1, payload.length);
        write(frame);
    }

    private void write(byte[] bytes) throws IOException {
        if (this.out == null) {
            throw new IOException("not connected");
        }
        this.out.write(bytes);
        this.out.flush();
    }

    private void closeLink() {
        try {
            if (this.in != null) {
                this.in.close();
            }
            if (this.out != null) {
                this.out.close();
            }
            if (this.link != null) {
                this.link.close();
            }
        } catch (IOException e) {
        }
        this.in = null;
        this.out = null;
        this.link = null;
        System.out.println("disconnected");
    }
}
