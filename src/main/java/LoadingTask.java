/*
 * A flow step that runs one of four blocking Bluetooth operations on a background thread while a
 * title and message show. The constructor fixes the mode and, for some modes, a default next node.
 * onUpdate sets the text, marks the step not done, sets a fallback node and starts a thread that
 * calls run. run does the work and in every branch calls setDone(true) in finally, replacing the
 * fallback only when the operation shows success. For MODE_CONNECT, setSelection must come before
 * onUpdate because the selection's name is read there.
 */
import java.io.IOException;
import java.util.Vector;

final class LoadingTask extends FlowNode implements MessageTarget, Runnable {

    static final int MODE_PREPARE = 0;
    static final int MODE_CONNECT = 1;
    static final int MODE_DISCONNECT = 2;
    static final int MODE_DISCOVERY = 3;
    private int mode;
    private BluetoothConnection selection;
    private MenuItem target;

    /**
     * Prepare falls back to the list node, discovery sets the remove node as successor, and
     * connect and disconnect set nothing yet.
     */
    public LoadingTask(CommandFactory sf, int m) {
        super(sf);
        mode = m;
        switch (mode) {
            case MODE_PREPARE:
                setFallback(getFactory().getListNode());
                return;

            case MODE_DISCONNECT:
                return;

            case MODE_CONNECT:
                return;

            case MODE_DISCOVERY:
                setSuccessor(getFactory().getRemoveNode());
                return;
        }
        // Reached only for a mode outside 0 to 3.
        throw new IllegalStateException();
    }


    /**
     * Each call starts a new thread, so calling it twice runs the operation twice.
     */
    protected final void onUpdate() {
        switch (mode) {
            case MODE_CONNECT:
                setDone(false);
                setTitle(StringBundle.getInstance().getString(0));
                setMessage(StringBundle.getInstance().formatString(10, new String[]{selection.getName()}));
                // The back node for target stays as the fallback unless run finds the hub running.
                setFallback(getFactory().createBackNode(target));
                new Thread(this).start();
                return;

            case MODE_DISCONNECT:
                setDone(false);
                setTitle(StringBundle.getInstance().getString(0));
                // Its name is shown through string 13. The save node remains the fallback unless
                // the hub stops.
                BluetoothConnection choice = getFactory().findHandler();
                setMessage(StringBundle.getInstance().formatString(13, new String[]{choice.getName()}));
                setFallback(getFactory().createSaveNode());
                new Thread(this).start();
                return;

            case MODE_DISCOVERY:
                setDone(false);
                setTitle(StringBundle.getInstance().getString(0));
                setMessage(StringBundle.getInstance().getString(5));
                setFallback(getFactory().createExitNode());
                new Thread(this).start();
                return;

            // Keeps the list-node fallback set by the constructor.
            case MODE_PREPARE:
                setTitle(StringBundle.getInstance().getString(0));
                super.setMessage(StringBundle.getInstance().getString(8));
                setDone(false);
                new Thread(this).start();
                return;
        }
        throw new IllegalStateException();
    }


    /**
     * Each branch returns inside its try, so done is set after success, an ignored IOException or
     * any other Throwable. The final throw is only for an unknown mode.
     */
    public final void run() {
        switch (mode) {
            case MODE_CONNECT:
                try {
                    ListenerHub hub = getFactory().getResource();
                    try {
                        // A failed start is ignored here. Success is judged only by isRunning
                        // afterwards, and on success the handler is recorded and the open node
                        // replaces the back node.
                        hub.start(selection);
                    } catch (IOException e) {
                    }
                    if (hub.isRunning()) {
                        getFactory().setHandler(selection);
                        setFallback(getFactory().createOpenNode());
                    }
                    return;
                } catch (Throwable e) {
                    return;
                } finally {
                    setDone(true);
                }


            case MODE_DISCONNECT:
                try {
                    ListenerHub hub = getFactory().getResource();
                    try {
                        hub.stop();
                    } catch (IOException e) {
                    }
                    // Same pattern as connect: the close node is chosen only if the hub reports
                    // stopped.
                    if (!hub.isRunning()) {
                        setFallback(getFactory().createCloseNode());
                    }
                    return;
                } catch (Throwable e) {
                    return;
                } finally {
                    setDone(true);
                }

            case MODE_DISCOVERY:
                try {
                    DeviceScanner scanner = getFactory().getStyle();
                    try {
                        // This task is passed as the MessageTarget. Only a non-null, non-empty
                        // result list switches the fallback to the edit node, otherwise the exit
                        // node stays.
                        scanner.startScan(this);
                        Vector results = scanner.getResults();
                        if (results != null) {
                            if (results.size() > 0) {
                                setFallback(getFactory().getEditNode());
                            }
                        }
                    } catch (IOException e) {
                    }
                    return;

                } catch (Throwable e) {
                    return;
                } finally {
                    setDone(true);
                }

            case MODE_PREPARE:
                try {
                    DeviceScanner scanner = getFactory().getStyle();
                    try {
                        scanner.cancelScan();
                        // wait until the scanner is no longer busy
                        while (scanner.isInquiring()) {
                            try {
                                Thread.sleep(250L);
                            } catch (InterruptedException e) {
                            }
                        }
                    } catch (IOException e) {
                    }
                    return;
                } catch (Throwable e) {
                    return;
                } finally {
                    setDone(true);
                }
        }
        throw new IllegalStateException();
    }


    final void setSelection(BluetoothConnection selection) {
        this.selection = selection;
    }


    final void setTarget(MenuItem target) {
        this.target = target;
    }


    /**
     * Made public so callers outside the flow can change the message.
     */
    public final void setMessage(String s) {
        super.setMessage(s);
    }
}
