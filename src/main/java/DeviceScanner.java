/*
 * Runs a blocking Bluetooth device inquiry and turns each found device into a BluetoothConnection
 * named by its friendly name or its address. startScan starts the inquiry through a lazily
 * fetched, shared DiscoveryAgent with this object as listener; deviceDiscovered collects devices
 * and reports a running count, and inquiryCompleted wakes the waiting thread. After the wait,
 * startScan resolves names one device at a time, sending progress messages to the status listener,
 * and fills the results vector read by getResults. The inquiring flag marks a scan in progress and
 * is cleared even when the scan fails.
 */
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;

public final class DeviceScanner implements DiscoveryListener {
    private static DiscoveryAgent agent = null;
    private MessageTarget statusListener = null;
    private Vector devices = null;
    private Vector results = null;
    private volatile boolean inquiring = false;
    private volatile boolean inquiryDone = true;

    public final boolean isInquiring() {
        return inquiring;
    }

    public final void startScan(MessageTarget statusListener) throws IOException {
        // Rejects a second start while a scan on this instance is still in progress.
        if (this.inquiring) throw new IllegalStateException();

        this.statusListener = statusListener;
        this.inquiring = true;

        try {
            // Device discovery
            this.devices = new Vector();
            this.results = new Vector();

            // Cleared before startInquiry so that a completion event arriving before
            // waitForInquiry still leaves inquiryDone true, and the wait then ends at once.
            this.inquiryDone = false;
            // A false return means the inquiry did not start; the IOException reaches the caller
            // after the finally block clears inquiring.
            if (!getAgent().startInquiry(DiscoveryAgent.GIAC, this)) {
                throw new IOException();
            }
            waitForInquiry();

            // Resolve display names of the discovered devices
            int d = 0;
            final int count = this.devices.size();
            // Reused for every progress message: the 1-based position d and the total count,
            // filled into bundle entry 7.
            final int[] params = new int[2];

            Enumeration e = this.devices.elements();
            while (e.hasMoreElements()) {
                d++;
                params[0] = d;
                params[1] = count;
                statusListener.setMessage(StringBundle.getInstance().formatInts(7, params));

                RemoteDevice device = (RemoteDevice) e.nextElement();

                // Fall back to the Bluetooth address when there is no friendly name
                final String addr = device.getBluetoothAddress();
                String name = null;
                try {
                    // Passing false asks for the name without forcing a new query to the device;
                    // blank or whitespace-only names are turned into null so the address is used
                    // instead.
                    name = device.getFriendlyName(false);
                    if (name != null) {
                        name = name.trim();
                        if (name.length() <= 0) {
                            name = null;
                        }
                    }
                } catch (IOException ioe) {
                    // Ignore
                }
                if (name == null) {
                    name = addr;
                }

                BluetoothConnection item = new BluetoothConnection(name, device);
                this.results.addElement(item);
            }

        } finally {
            this.inquiring = false;
        }
    }

    public final void cancelScan() throws IOException {
        getAgent().cancelInquiry(this);
    }

    public final Vector getResults() {
        return this.results;
    }

    // Block calling thread while device discovery is still running. Call this
    // method AFTER calling startInquiry() on the DiscoveryAgent instance.
    private synchronized void waitForInquiry() {
        // Cancel the inquiry if it has not completed within a minute,
        // then keep waiting for the completion event
        while (!this.inquiryDone) {
            try {
                // The notify in inquiryCompleted ends this wait early; the loop re-checks
                // inquiryDone because a wakeup can also happen without it.
                wait(60000); // 1 minute

                if (!this.inquiryDone) {
                    try {
                        // After a minute without completion the inquiry is cancelled, then the
                        // thread waits five more seconds before the loop checks again.
                        cancelScan();
                    } catch (RuntimeException re) {
                        throw re;
                    } catch (Exception ioe) {
                        // An IOException from the discovery agent lookup is ignored
                    }
                    wait(5000); // 5 seconds
                }

            } catch (InterruptedException ie) {
                // Ignore
            }
        }

        // Set again in case it wasn't completed naturally
        this.inquiryDone = true;
    }

    //
    // DiscoveryListener methods
    //

    public final void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod) {
        // Appends to the vector created by startScan and reports the new total through bundle
        // entry 6.
        this.devices.addElement(btDevice);

        final int count = this.devices.size();
        this.statusListener.setMessage(StringBundle.getInstance().formatInts(6, new int[] {count}));
    }

    /**
     * Synchronized so that notify can wake waitForInquiry, which waits on this same monitor.
     */
    public final synchronized void inquiryCompleted(int discType) {
        this.inquiryDone = true;
        notify();
    }

    public final void servicesDiscovered(int transID, ServiceRecord[] servRecord) {
        // This scanner only does device inquiry, so both service-search callbacks throw.
        throw new IllegalStateException();
    }

    public final void serviceSearchCompleted(int transID, int respCode) {
        throw new IllegalStateException();
    }

    //
    // Helpers
    //

    private static DiscoveryAgent getAgent() throws IOException {
        // The agent is static, so every scanner uses the one fetched on the first call.
        if (DeviceScanner.agent == null) {
            // Lazy init
            LocalDevice localDevice = LocalDevice.getLocalDevice();
            if (localDevice == null) {
                throw new IOException();
            }

            DeviceScanner.agent = localDevice.getDiscoveryAgent();
        }

        return DeviceScanner.agent;
    }
}
