/*
 * Runs on its own thread: it opens a BluetoothConnection, reads length-prefixed packets and turns
 * them into ListenerHub events. Until setup ends, only packet types 3, 4 and 5 are handled, and
 * they fill a ValueTable. Command -1 in a type 5 packet calls finish, which records whether the
 * table is valid and, if so, hands it to the listener and fires connected. After that, button,
 * joystick and battery packets are decoded only if setup succeeded. stop clears running and closes
 * the connection, which ends the loop. awaitFinished blocks until finish has run.
 */
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Timer;

final class MessageReceiver implements Runnable
{
    private ListenerHub listener;
    private ValueTable parser;
    private Thread thread;
    private BluetoothConnection connection;
    /**
     * Read by the receive thread and cleared from other threads through stop, so it is volatile.
     */
    private volatile boolean running = true;
    /**
     * True only if finish ran with a valid table.
     */
    private volatile boolean ready;
    /**
     * Set at most once, inside finish, while holding lock.
     */
    private volatile boolean finished;
    private Object lock = new Object();
    private Timer timer;
    /**
     * Reused between reads. The connection may hand back a different array, which then replaces
     * this one.
     */
    private byte[] buffer;
    /**
     * Only ever grows, so its length can exceed packetLength.
     */
    private byte[] packet;
    private int packetLength;
    /**
     * Button ids from the previous report, in the same slot layout as newIds.
     */
    private short[] knownIds;
    private short[] newIds;

    public MessageReceiver(ListenerHub listener, BluetoothConnection connection)
    {
        this.listener = listener;
        this.thread = new Thread(this);
        this.connection = connection;
        this.knownIds = new short[6];
        this.newIds = new short[6];

        for (int i = 0; i < this.knownIds.length; ++i)
        {
            // Every slot starts as 254, the end marker, so the first report treats all of its ids
            // as newly pressed.
            this.knownIds[i] = 254;
            this.newIds[i] = 254;
        }

        this.parser = new ValueTable();
        this.timer = new Timer();
    }

    public final boolean isReady()
    {
        // Requires an open connection and a setup that succeeded.
        return this.connection != null && this.connection.isOpen() && this.ready;
    }

    public final void startThread()
    {
        this.thread.start();
    }

    public final void stop() throws IOException
    {
        this.running = false;
        this.connection.close();
    }

    /**
     * Closing errors are only printed, so the loop can carry on to its exit check.
     */
    private void stopSafely()
    {
        try
        {
            if (false)
            {
                throw (IOException) null;
            }

            this.stop();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Polls every 250 ms until the thread ends or the timeout passes; a timeout of 1000 allows at
     * most four sleeps. The caller is not told which of the two happened.
     */
    public final void waitForExit(long timeout) throws InterruptedException
    {
        for (long waited = 0L; waited < timeout && this.thread.isAlive(); waited += 250L)
        {
            Thread.sleep(250L);
        }

        this.thread.isAlive();
    }

    public final void run()
    {
        try
        {
            // If opening fails while still running, the receiver stops itself. The loop then exits
            // on its first check without reading anything.
            this.connection.open();
        }
        catch (IOException e)
        {
            if (this.running)
            {
                this.stopSafely();
            }
        }

        if (this.running)
        {
            // A WatchdogTask is scheduled to run once, 15000 ms after opening, and only if the
            // receiver is still running.
            WatchdogTask watchdog = new WatchdogTask(this);
            this.timer.schedule(watchdog, 15000L);
        }

        while (true)
        {
            // Exit path: once setup has finished, disconnected fires only if setup succeeded.
            // Otherwise finish(false) wakes anyone blocked in awaitFinished, and they see ready as
            // false.
            if (!this.running)
            {
                if (this.finished)
                {
                    if (this.ready)
                    {
                        this.listener.fireDisconnected();
                    }
                    break;
                }

                this.finish(false);
                break;
            }

            // A read error (-2) and a bad packet (-1) both stop the receiver, and continue leads
            // back to the exit check. Any other code stops the receiver and then throws.
            switch (this.readPacket())
            {
                case -2:
                    if (this.running)
                    {
                        this.stopSafely();
                    }
                    continue;
                case -1:
                    if (this.running)
                    {
                        this.stopSafely();
                    }
                    continue;
                case 0:
                    break;
                default:
                    if (this.running)
                    {
                        this.stopSafely();
                    }

                    throw new IllegalStateException();
            }

            // A packet needs at least two bytes, a marker and a type, and the marker byte must be
            // -95; otherwise it is skipped.
            if (this.packetLength < 2)
            {
                continue;
            }

            if (this.packet[0] != -95)
            {
                continue;
            }

            // Until setup is finished only configuration packets are handled
            if (!this.finished)
            {
                switch (this.packet[1])
                {
                    case 3:
                    case 4:
                    case 5:
                        break;
                    default:
                        continue;
                }
            }
            else if (!this.ready)
            {
                continue;
            }

            switch (this.packet[1])
            {
                case 3:
                    if (this.packetLength >= 45)
                    {
                        short nameLength = readUnsignedByte(this.packet, 12);

                        if (13 + nameLength <= this.packetLength)
                        {
                            readString(this.packet, 13, nameLength);
                        }
                    }
                    break;
                case 4:
                    // Sets one table entry. Byte 2 is the id, byte 3 the value, byte 4 the name
                    // length, and the UTF-8 name starts at byte 5. Ids at or beyond the table size
                    // are ignored.
                    if (this.packetLength >= 37)
                    {
                        short id = readUnsignedByte(this.packet, 2);
                        short value = readUnsignedByte(this.packet, 3);
                        short nameLength = readUnsignedByte(this.packet, 4);

                        if (5 + nameLength > this.packetLength)
                        {
                            break;
                        }

                        String name = readString(this.packet, 5, nameLength);

                        if (id < this.parser.getSize())
                        {
                            this.parser.setValue(id, value);
                            this.parser.setName(id, name);
                        }
                    }
                    break;
                case 5:
                    // Byte 2 is the command and bytes 3 to 6 a big-endian int argument. Command -1
                    // ends setup only the first time; unknown commands are ignored.
                    if (this.packetLength >= 7)
                    {
                        byte command = this.packet[2];
                        int value = readInt(this.packet, 3);

                        switch (command)
                        {
                            case -1:
                                if (!this.finished)
                                {
                                    this.finish(this.parser.isValid());
                                }
                                break;
                            case 1:
                                this.parser.setSize(value);
                                break;
                            case 2:
                                this.parser.setMinLimit(value);
                                break;
                            case 3:
                                this.parser.setBitWidth(value);
                                break;
                            case 14:
                                this.parser.setParamF(value);
                                break;
                            case 15:
                                this.parser.setParamH(value);
                                break;
                            case 16:
                                this.parser.setParamG(value);
                        }
                    }
                    break;
                case 7:
                    // Bytes 2 to 7 hold up to six button ids, and 254 or 255 ends the list.
                    if (this.packetLength >= 8)
                    {
                        int count = 0;

                        for (int offset = 2; offset < 8; ++offset)
                        {
                            this.newIds[count] = readUnsignedByte(this.packet, offset);
                            ++count;
                        }

                        // Compare the sorted id lists to report pressed and released buttons
                        int known = 0;

                        for (int i = 0; i < this.newIds.length && this.newIds[i] != 254 && this.newIds[i] != 255; ++i)
                        {
                            if (known < this.knownIds.length && this.newIds[i] == this.knownIds[known])
                            {
                                ++known;
                            }
                            else if (known >= this.knownIds.length || this.newIds[i] < this.knownIds[known])
                            {
                                this.listener.fireButtonPressed(this.newIds[i]);
                            }
                            else
                            {
                                this.listener.fireButtonReleased(this.knownIds[known]);
                                --i;
                                ++known;
                            }
                        }

                        // Known ids left after the walk are missing from the new report, so they
                        // are released.
                        for (int i = known; i < this.knownIds.length; ++i)
                        {
                            if (this.knownIds[i] == 254 || this.knownIds[i] == 255)
                            {
                                break;
                            }

                            this.listener.fireButtonReleased(this.knownIds[i]);
                        }

                        // The new report becomes the baseline for the next comparison.
                        for (int i = 0; i < this.knownIds.length; ++i)
                        {
                            this.knownIds[i] = this.newIds[i];
                        }
                    }
                    break;
                case 8:
                    if (this.packetLength >= 5)
                    {
                        // Types 8, 9 and 10 carry 8-bit, 16-bit and 32-bit big-endian x and y
                        // values. The top bit of the axis byte is masked off, and both axes get
                        // the same min and max range from the table.
                        byte axis = (byte) (this.packet[2] & 127);
                        byte x = this.packet[3];
                        byte y = this.packet[4];
                        this.listener.fireJoystickMoved(axis, x, y, this.parser.getMinRange(), this.parser.getMaxRange(), this.parser.getMinRange(), this.parser.getMaxRange());
                    }
                    break;
                case 9:
                    if (this.packetLength >= 7)
                    {
                        byte axis = (byte) (this.packet[2] & 127);
                        short x = readShort(this.packet, 3);
                        short y = readShort(this.packet, 5);
                        this.listener.fireJoystickMoved(axis, x, y, this.parser.getMinRange(), this.parser.getMaxRange(), this.parser.getMinRange(), this.parser.getMaxRange());
                    }
                    break;
                case 10:
                    if (this.packetLength >= 11)
                    {
                        byte axis = (byte) (this.packet[2] & 127);
                        int x = readInt(this.packet, 3);
                        int y = readInt(this.packet, 7);
                        this.listener.fireJoystickMoved(axis, x, y, this.parser.getMinRange(), this.parser.getMaxRange(), this.parser.getMinRange(), this.parser.getMaxRange());
                    }
                    break;
                case 17:
                    if (this.packetLength >= 4)
                    {
                        // The level is a big-endian 16-bit value, clamped to the range paramH to
                        // paramF. Bytes 0x01 0x2C give 300; with a lower bound of 350 it becomes
                        // 350.
                        int level = (this.packet[2 + 1] & 255) + ((this.packet[2] & 255) << 8);
                        int upper = this.parser.getParamF();
                        int middle = this.parser.getParamG();
                        int lower = this.parser.getParamH();

                        if (level < lower)
                        {
                            level = lower;
                        }
                        else if (level > upper)
                        {
                            level = upper;
                        }

                        this.listener.fireBatteryUpdate(level, upper, middle, lower);
                    }
            }
        }

        // Cancelling the timer after the loop stops the watchdog from firing later.
        this.timer.cancel();
    }

    /**
     * Byte 0 of the buffer is the payload length, with the payload after it. Returns 0 on success,
     * -1 for a null buffer or an out-of-range length, and -2 on IOException. Byte 0 is signed, so
     * lengths above 127 read as negative and are rejected.
     */
    private int readPacket()
    {
        try
        {
            this.buffer = this.connection.readPacket(this.buffer);
        }
        catch (IOException e)
        {
            return -2;
        }

        if (this.buffer == null)
        {
            return -1;
        }
        else
        {
            this.packetLength = this.buffer[0];

            if (this.packetLength < 0 || this.packetLength + 1 > this.buffer.length)
            {
                return -1;
            }
            else
            {
                if (this.packet == null || this.packet.length < this.packetLength)
                {
                    this.packet = new byte[this.packetLength];
                }

                for (int i = 0; i < this.packetLength; ++i)
                {
                    this.packet[i] = this.buffer[i + 1];
                }

                return 0;
            }
        }
    }

    private void finish(boolean success)
    {
        // Runs at most once. The listener callbacks happen while lock is held, and notify then
        // wakes a thread waiting in awaitFinished.
        synchronized (this.lock)
        {
            if (this.finished)
            {
                return;
            }

            this.finished = true;
            this.ready = success;

            if (success)
            {
                this.listener.setConnection(this.parser);
                this.listener.fireConnected(this.parser);
            }

            this.lock.notify();
        }
    }

    public final void awaitFinished() throws InterruptedException
    {
        synchronized (this.lock)
        {
            // Re-checks after every wake-up, and returns at once if finish has already run.
            while (!this.finished)
            {
                this.lock.wait();
            }
        }
    }

    public final boolean isConnected()
    {
        return this.ready;
    }

    private static short readUnsignedByte(byte[] data, int offset)
    {
        return (short) (data[offset] & 255);
    }

    private static short readShort(byte[] data, int offset)
    {
        // Big-endian signed: the bytes 0xFF 0xFE give -2.
        return (short) ((data[offset + 1] & 255) + ((data[offset] & 255) << 8));
    }

    private static int readInt(byte[] data, int offset)
    {
        return (data[offset + 3] & 255) + ((data[offset + 2] & 255) << 8) + ((data[offset + 1] & 255) << 16) + ((data[offset] & 255) << 24);
    }

    private static String readString(byte[] data, int offset, int length)
    {
        try
        {
            // Returns null if the platform lacks UTF-8.
            return new String(data, offset, length, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            return null;
        }
    }

    /**
     * Static accessors that give code in the same package the finished flag and the error-printing
     * stop.
     */
    static boolean isDone(MessageReceiver receiver)
    {
        return receiver.finished;
    }

    static void shutdown(MessageReceiver receiver)
    {
        receiver.stopSafely();
    }
}
