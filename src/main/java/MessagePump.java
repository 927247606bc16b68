/*
 * Runs a worker thread that reads length-prefixed frames from a BluetoothConnection and turns them
 * into session setup and game events for a Client. Until the handshake finishes, only types 3, 4
 * and 5 are handled, filling a SessionState. Key -1 in a type 5 packet calls finish(), which
 * records the outcome, hands the state to the client if accepted and wakes awaitFinish(). After an
 * accepted finish, value, peer-list and movement packets go to the client. Read errors stop the
 * pump, and leaving the loop without a finish records a failed one. Callers construct the pump,
 * call start(), then block in awaitFinish() or poll with waitFor().
 */
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

final class MessagePump implements Runnable
{
    private Client client;
    private Thread worker;
    private BluetoothConnection reader;

    /**
     * Written by the worker in finish() and read from other threads, hence volatile. finished is
     * never reset to false.
     */
    private volatile boolean finished;
    private volatile boolean linked;
    /**
     * Cleared by stop() so the loop ends and the error paths skip a second stop().
     */
    private volatile boolean running;

    private Object lock;

    /**
     * frame is reused across reads. frame[0] holds the payload length, and payload takes the bytes
     * after it, with length saying how many are valid.
     */
    private byte[] frame;
    private byte[] payload;
    private int length;

    // Previous and latest peer id lists; 254 marks an empty slot.
    private short[] aBuf;
    private short[] bBuf;

    private SessionState state;
    private Timer timer;

    public final boolean isReady()
    {
        // False before an accepted handshake, even when the link is open.
        return reader != null && reader.isOpen() && linked;
    }

    public MessagePump(Client client, BluetoothConnection reader)
    {
        lock = new Object();
        running = true;

        this.client = client;
        // The thread is created here but runs only after start().
        worker = new Thread(this);
        this.reader = reader;

        aBuf = new short[6];
        bBuf = new short[6];

        // Both lists start with every slot empty, so the first type 7 packet reports each listed
        // peer as joined.
        for (int i = 0; i < aBuf.length; i++)
        {
            aBuf[i] = 254;
            bBuf[i] = 254;
        }

        state = new SessionState();
        timer = new Timer();
    }

    public final void start()
    {
        worker.start();
    }

    public final void stop() throws IOException
    {
        // running is cleared first, so a read that then fails makes the worker leave the loop
        // without calling stopWithTrace().
        running = false;
        reader.close();
    }

    private void stopWithTrace()
    {
        try
        {
            stop();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Polls in 250 ms steps, so it can overshoot: 600 ms takes three sleeps, 750 ms in all. It
     * returns quietly even if the worker is still alive.
     */
    public final void waitFor(long ms) throws InterruptedException
    {
        long waited = 0;

        while (waited < ms && worker.isAlive())
        {
            Thread.sleep(250);
            waited += 250;
        }

        if (worker.isAlive())
        {
        }
    }

    public final void run()
    {
        try
        {
            // A failed open stops the pump, so running goes false and the loop below is skipped.
            reader.open();
        }
        catch (IOException ex)
        {
            if (running)
            {
                stopWithTrace();
            }
        }

        if (running)
        {
            TimerTask timeout = new CancelTask(this);
            // Scheduled once, 15 seconds after the open. timer.cancel() after the loop drops it if
            // it has not run yet.
            timer.schedule(timeout, 15000);
        }

        while (running)
        {
            short type;

            // readFrame() returns -2 for an I/O error and -1 for a missing or malformed frame.
            // Both stop the pump.
            switch (readFrame())
            {
                case -2:
                {
                    if (running) stopWithTrace();
                    break;
                }

                case -1:
                {
                    if (running) stopWithTrace();
                    break;
                }

                case 0:
                {
                    // Skips frames shorter than two bytes or not starting with the marker byte
                    // -95.
                    if (this.length < 2 || this.payload[0] != -95)
                    {
                        break;
                    }

                    if (!this.finished)
                    {
                        type = this.payload[1];

                        switch (type)
                        {
                           case 3:
                           case 4:
                           case 5:
                            break;

                           default:
                            // This continue goes to the next frame of the while loop, skipping
                            // packet types that are not allowed before the handshake ends.
                            continue;
                        }
                    }
                    else if (!this.linked)
                    {
                        // After a rejected finish, every packet is ignored until the pump is
                        // stopped.
                        break;
                    }

                    type = this.payload[1];

                    switch (type)
                    {
                        case 5:
                        {
                            // Type 5 holds a key byte plus a big-endian 32-bit value at offsets 3
                            // to 6, hence the 7-byte minimum.
                            if (this.length < 7)
                            {
                                break;
                            }

                            byte key = this.payload[2];
                            int value = readU32(this.payload, 3);

                            switch (key)
                            {
                                // Ends the handshake, accepted or not as the SessionState says. A
                                // repeat after finishing is ignored.
                                case -1:
                                    if (!this.finished)
                                    {
                                       finish(this.state.isAccepted());
                                    }
                                    break;
                                case 1:
                                    this.state.setMode(value);
                                    break;
                                case 2:
                                    this.state.setFieldWidth(value);
                                    break;
                                case 3:
                                    this.state.setFieldHeight(value);
                                    break;
                                case 14:
                                    this.state.setMaxValue(value);
                                    break;
                                case 16:
                                    this.state.setDefaultValue(value);
                                    break;
                                case 15:
                                    this.state.setMinValue(value);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }

                        case 17:
                        {
                            if (this.length < 4)
                            {
                                break;
                            }

                            // The mask undoes the sign of readU16's short: bytes 0xFF 0xFE give
                            // short -2, then 65534.
                            int value = readU16(this.payload, 2) & 0xFFFF;

                            int max = this.state.getMaxValue();
                            int pivot = this.state.getDefaultValue();
                            int min = this.state.getMinValue();

                            // Clamps into the state's range: with min 0 and max 100, a value of
                            // 150 becomes 100. The pivot is passed on but not used in the clamp.
                            if (value < min)
                            {
                                value = min;
                            }
                            else if (value > max)
                            {
                                value = max;
                            }

                            this.client.updateValue(value, max, pivot, min);
                            break;
                        }

                        case 3:
                        {
                            if (this.length < 45)
                            {
                                break;
                            }

                            short len = readU8(this.payload, 12);

                            // Rejects a name reaching past the frame: length 40 in a 45-byte frame
                            // gives 13+40 = 53.
                            if (13 + len > this.length)
                            {
                                break;
                            }

                            String content = decodeString(this.payload, 13, len);
                            break;
                        }

                        case 4:
                        {
                            if (this.length < 37)
                            {
                                break;
                            }

                            short index = readU8(this.payload, 2);
                            short flag = readU8(this.payload, 3);
                            short len = readU8(this.payload, 4);

                            if (5 + len > this.length)
                            {
                                break;
                            }

                            String color = decodeString(this.payload, 5, len);

                            // Slot data is kept only for an index below the state's slot count.
                            if (index < this.state.getSlotCount())
                            {
                                this.state.setSlotValue(index, flag);
                                this.state.setSlotName(index, color);
                            }
                            break;
                        }

                        case 7:
                        {
                            if (this.length < 8)
                            {
                                break;
                            }

                            int i;
                            int j;

                            // Copies payload bytes 2 to 7 into all six slots of bBuf.
                            for (i = 2, j = 0; i < 8; i++)
                            {
                                this.bBuf[j++] = readU8(this.payload, i);
                            }

                            // Compare the latest peer list with the previous one
                            for (i = 0, j = 0; j < this.bBuf.length && this.bBuf[j] != 254 && this.bBuf[j] != 255; j++)
                            {
                                // A merge walk over both lists as ascending ids, ending at 254 or
                                // 255 in the latest list. Equal ids advance both lists, and a
                                // smaller new id is a join. Otherwise the old id is a leave and
                                // j-- retries the same new id. Example: old [2, 5] and new [2, 7]
                                // report 5 left, then 7 joined.
                                if (i < this.aBuf.length && this.bBuf[j] == this.aBuf[i])
                                {
                                    i++;
                                }
                                else if (i >= this.aBuf.length || this.bBuf[j] < this.aBuf[i])
                                {
                                    this.client.onPlayerJoined(this.bBuf[j]);
                                }
                                else
                                {
                                    this.client.onPlayerLeft(this.aBuf[i]);
                                    j--;
                                    i++;
                                }
                            }

                            // Old ids the walk never reached have no match in the new list, so
                            // they are reported as left.
                            for (j = i; j < this.aBuf.length && this.aBuf[j] != 254 && this.aBuf[j] != 255; j++)
                            {
                                this.client.onPlayerLeft(this.aBuf[j]);
                            }

                            // The latest list becomes the previous one for the next type 7 packet.
                            for (i = 0; i < this.aBuf.length; i++)
                            {
                                this.aBuf[i] = this.bBuf[i];
                            }

                            break;
                        }

                        case 8:
                        {
                            if (this.length < 5)
                            {
                                break;
                            }

                            // Drops the high bit of the player byte, leaving ids 0 to 127. Types
                            // 8, 9 and 10 differ only in delta width: one, two or four bytes.
                            byte who = (byte)(this.payload[2] & 127);
                            byte dx = this.payload[3];
                            byte dy = this.payload[4];

                            this.client.onMove(who, dx, dy, this.state.getFieldWidth(), this.state.getFieldHeight(), this.state.getFieldWidth(), this.state.getFieldHeight());
                            break;
                        }

                        case 9:
                        {
                            if (this.length < 7)
                            {
                                break;
                            }

                            byte who = (byte)(this.payload[2] & 127);
                            // readU16 returns a short, so deltas from 0x8000 up arrive negative.
                            short dx = readU16(this.payload, 3);
                            short dy = readU16(this.payload, 5);

                            this.client.onMove(who, dx, dy, this.state.getFieldWidth(), this.state.getFieldHeight(), this.state.getFieldWidth(), this.state.getFieldHeight());
                            break;
                        }

                        case 10:
                        {
                            if (this.length < 11)
                            {
                                break;
                            }

                            byte who = (byte)(this.payload[2] & 127);
                            int dx = readU32(this.payload, 3);
                            int dy = readU32(this.payload, 7);

                            this.client.onMove(who, dx, dy, this.state.getFieldWidth(), this.state.getFieldHeight(), this.state.getFieldWidth(), this.state.getFieldHeight());
                            break;
                        }

                        default:
                        {
                            break;
                        }
                    }

                    break;
                }

                default:
                {
                    // An unknown readFrame() code stops the pump and then throws out of the
                    // worker.
                    if (running)
                    {
                        stopWithTrace();
                    }

                    throw new IllegalStateException();
                }
            }
        }

        timer.cancel();

        // After an accepted finish, the client hears the session started once the loop ends. With
        // no finish at all, finish(false) wakes any awaitFinish() waiter.
        if (this.finished)
        {
            if (this.linked)
            {
               this.client.onSessionStarted();
            }
        }
        else
        {
            finish(false);
        }
    }

    private int readFrame()
    {
        try
        {
            this.frame = this.reader.readPacket(this.frame);
        }
        catch (IOException ex)
        {
            return -2;
        }

        if (this.frame == null)
        {
            return -1;
        }

        // frame[0] is a signed byte, so a length above 127 reads negative and is rejected. The
        // frame must also hold 1 + length bytes.
        this.length = this.frame[0];

        if (this.length < 0 || this.frame.length < 1 + this.length)
        {
            return -1;
        }

        // payload only grows, so after a long frame only the first length bytes are current.
        if (this.payload == null || this.payload.length < this.length)
        {
            this.payload = new byte[this.length];
        }

        for (int i = 0; i < this.length; i++)
        {
            this.payload[i] = this.frame[1 + i];
        }

        return 0;
    }

    private void finish(boolean connected)
    {
        synchronized (this.lock)
        {
            // Only the first call takes effect, so the closing finish(false) cannot overwrite an
            // earlier result.
            if (this.finished)
            {
                return;
            }

            this.finished = true;
            this.linked = connected;

            // The client calls run while the lock is held, so awaitFinish() cannot return before
            // they complete.
            if (connected)
            {
                this.client.loadSession(this.state);
                this.client.startSession(this.state);
            }

            this.lock.notify();
        }
    }

    public final void awaitFinish() throws InterruptedException
    {
        synchronized (this.lock)
        {
            // Re-checks finished after each wake-up.
            while (!this.finished)
            {
                this.lock.wait();
            }
        }
    }

    public final boolean isConnected()
    {
        return this.linked;
    }

    private static short readU8(byte[] src, int offset)
    {
        return (short)(src[offset] & 255);
    }

    private static short readU16(byte[] src, int offset)
    {
        // Big-endian: the byte at offset is the high half.
        return (short)((src[offset + 1] & 255) + ((src[offset] & 255) << 8));
    }

    private static int readU32(byte[] src, int offset)
    {
        // Big-endian. A first byte of 0x80 or more gives a negative int.
        return (src[offset + 3] & 255)
                + ((src[offset + 2] & 255) << 8)
                + ((src[offset + 1] & 255) << 16)
                + ((src[offset] & 255) << 24);
    }

    private static String decodeString(byte[] src, int offset, int length)
    {
        try
        {
            // Returns null only if the platform lacks UTF-8.
            return new String(src, offset, length, "UTF-8");
        }
        catch (UnsupportedEncodingException ex)
        {
            return null;
        }
    }
}
