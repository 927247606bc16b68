/*
 * Keeps listener lists for battery, button and joystick notices, fans each incoming event out to
 * them, and manages one MessageReceiver worker thread. Each fire method builds a single event
 * object and hands it to every registered listener in registration order while holding
 * listenersLock, and only while enabled is set; connect and disconnect notices go to the battery
 * listeners. start launches the worker and blocks until it reports back, failing with IOException
 * if it did not connect, and stop asks the worker to end and waits for it.
 */
import java.io.IOException;
import java.util.Vector;

public final class ListenerHub
{
    /**
     * Registration and delivery use listenersLock while start and stop use stateLock, so a start
     * blocked on the worker does not hold the lock that event delivery needs.
     */
    private final Object listenersLock = new Object();
    private final Object stateLock = new Object();
    /**
     * Each list stays null until its first listener is added, and the fire methods treat null as
     * no listeners.
     */
    private Vector batteryListeners = null;
    private Vector buttonListeners = null;
    private Vector joystickListeners = null;
    /**
     * Read by every fire method; while false, events are dropped rather than queued.
     */
    private volatile boolean enabled = true;
    /**
     * Set to 1 here and otherwise only read through getState.
     */
    private int state;
    private ValueTable connection;
    private MessageReceiver worker = null;

    public ListenerHub(int port)
    {
        state = 1;
    }

	public final ValueTable getConnection()
    {
        return connection;
    }

    protected final void setConnection(ValueTable table)
    {
        connection = table;
    }

	public final int getState()
    {
        return state;
    }

    public final void addBatteryListener(JukeBoxMIDlet listener)
    {
        // A null listener is rejected before locking; the same listener may be added twice and
        // then receives each event twice.
        if(listener == null)
        {
            throw new NullPointerException();
        }
        synchronized(listenersLock)
        {
            if(batteryListeners == null)
            {
                batteryListeners = new Vector(1);
            }
            batteryListeners.addElement(listener);
        }
    }

    public final void addButtonListener(JukeBoxMIDlet listener)
    {
        if(listener == null)
        {
            throw new NullPointerException();
        }
        synchronized(listenersLock)
        {
            if(buttonListeners == null)
            {
                buttonListeners = new Vector(1);
            }
            buttonListeners.addElement(listener);
        }
    }

    public final void addJoystickListener(JukeBoxMIDlet listener)
    {
        if(listener == null)
        {
            throw new NullPointerException();
        }
        synchronized(listenersLock)
        {
            if(joystickListeners == null)
            {
                joystickListeners = new Vector(1);
            }
            joystickListeners.addElement(listener);
        }
    }

    protected final void fireButtonPressed(int key)
    {
        synchronized(listenersLock)
        {
            if(enabled && buttonListeners != null)
            {
                // One event object is shared by all listeners for this key. Since size is re-read
                // on each pass, a listener that registers another from this thread, which
                // re-enters the lock, extends the current delivery.
                ResourceRef resourceRef = new ResourceRef(this, key);
                for(int i = 0; i < buttonListeners.size(); i++)
                {
                    ((JukeBoxMIDlet)buttonListeners.elementAt(i)).buttonPressed(resourceRef);
                }
            }
        }
    }

    protected final void fireButtonReleased(int key)
    {
        synchronized(listenersLock)
        {
            if(enabled && buttonListeners != null)
            {
                ResourceRef resourceRef = new ResourceRef(this, key);
                for(int i = 0; i < buttonListeners.size(); i++)
                {
                    ((JukeBoxMIDlet)buttonListeners.elementAt(i)).buttonReleased(resourceRef);
                }
            }
        }
    }

    protected final void fireJoystickMoved(int keysPressed, int keysDown, int keysUp,
		int keysReleased, int keysHeld, int battery, int backlight)
    {
        synchronized(listenersLock)
        {
            if(enabled && joystickListeners != null)
            {
                JoystickEvent joystickEvent = new JoystickEvent(this, keysPressed, keysDown,
					keysUp, keysReleased, keysHeld, battery, backlight);
                for(int i = 0; i < joystickListeners.size(); i++)
                {
                    ((JukeBoxMIDlet)joystickListeners.elementAt(i)).joystickMoved(joystickEvent);
                }
            }
        }
    }

    protected final void fireBatteryUpdate(int voltage, int current, int capacity,
		int fullCapacity)
    {
        synchronized(listenersLock)
        {
            if(enabled && batteryListeners != null)
            {
                BatteryEvent evt = new BatteryEvent(this, voltage, current, capacity, fullCapacity);
                for(int i = 0; i < batteryListeners.size(); i++)
                {
                    ((JukeBoxMIDlet)batteryListeners.elementAt(i)).batteryUpdate(evt);
                }

            }
        }
    }

    protected final void fireConnected(ValueTable table)
    {
        synchronized(listenersLock)
        {
            // Connection notices go to the listeners registered through addBatteryListener.
            if(enabled && batteryListeners != null)
            {
                BaseItem baseItem = new BaseItem(this);
                for(int i = 0; i < batteryListeners.size(); i++)
                {
                    ((JukeBoxMIDlet)batteryListeners.elementAt(i)).connected(baseItem);
                }
            }
        }
    }

    protected final void fireDisconnected()
    {
        synchronized(listenersLock)
        {
            if(enabled && batteryListeners != null)
            {
                BaseItem baseItem = new BaseItem(this);
                for(int i = 0; i < batteryListeners.size(); i++)
                {
                    ((JukeBoxMIDlet)batteryListeners.elementAt(i)).disconnected(baseItem);
                }
            }
        }
    }

    public final boolean isRunning()
    {
        // Running means a worker exists and reports ready; a hub that was never started returns
        // false.
        if(worker != null && worker.isReady())
        {
            return true;
        }
        return false;
    }

	public final void start(BluetoothConnection settings) throws IOException
    {
        synchronized(stateLock)
        {
            // The running check comes before the null check, so a null argument while running
            // throws IllegalStateException.
            if(isRunning())
            {
                throw new IllegalStateException();
            }
            if(settings == null)
            {
                throw new NullPointerException();
            }
            worker = new MessageReceiver(this, settings);
            worker.startThread();
            try
            {
                // Blocks the caller until the worker finishes its setup; an interrupt is printed
                // and the connection check below still runs.
                worker.awaitFinished();
            } catch(InterruptedException interruptedException)
            {
                interruptedException.printStackTrace();
            }
            // After a failed connection the worker stays assigned, so isRunning then depends on
            // what that worker reports.
            if(!worker.isConnected())
            {
                throw new IOException();
            }
        }
    }

	public final void stop() throws IOException
    {
        synchronized(stateLock)
        {
            // Stopping a hub that is not running does nothing.
            if(!isRunning())
            {
                return;
            }
            worker.stop();
            try
            {
                // Waits at most 5000 ms; an interrupt ends the wait early and is ignored, and the
                // method returns whether or not the worker has exited.
                worker.waitForExit(5000L);
            } catch(InterruptedException _ex)
            {}
            return;
        }
    }

}
