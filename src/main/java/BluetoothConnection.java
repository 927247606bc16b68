/*
 * Opens a connection to one named device and reads length-framed packets from it. The URL is
 * either given to the constructor or found once by a service search on a remote device. The
 * search's callbacks fill serviceRecords and wake the thread blocked in waitForSearch. open()
 * resolves the URL and keeps either stream I/O or an L2CAP connection, readPacket() reads from
 * whichever was set, and close() clears both. The discovery agent is cached statically and shared
 * by all instances.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.StreamConnection;

public final class BluetoothConnection implements DiscoveryListener {
    /**
     * Default service UUID passed to the search, built from a 128-bit hex string.
     */
    private static final UUID[]
        serviceUuids = {new UUID("8e1f0cf7508f4875b62cfbb67fd34812", false)};

    /**
     * Short UUID searched instead when the device's friendly name starts with the prefix checked
     * in resolveUrl.
     */
    private static final UUID[]
		l2capUuids = {new UUID(0x1101L)};

	private static final String[]
		URL_PREFIXES = {"btspp:", "btl2cap:"};

	private String name = null;
	private String url = null;
	private RemoteDevice remoteDevice = null;
	private Connection connection = null;
	private StreamConnection streamConnection;
	private InputStream inputStream;
	private OutputStream outputStream;
	private L2CAPConnection l2capConnection;
	private Vector serviceRecords;
	/**
	 * Written by the search callback thread and read by waitForSearch, so it is volatile.
	 */
	private volatile boolean searchDone = false;
	/**
	 * Held so waitForSearch can cancel this search on timeout; -1 until searchServices returns.
	 */
	private int searchTransactionId;

	/**
	 * Lazily created by getDiscoveryAgent and shared across instances.
	 */
	private static DiscoveryAgent discoveryAgent;

	public BluetoothConnection(String name, String url) {
		this.name = name;
		this.url = url;
	}

	protected BluetoothConnection(String name, RemoteDevice device) {
		this.name = name;
		this.remoteDevice = device;
	}

	/**
	 * Returns the cached URL if there is one. Otherwise it searches the remote device and waits
	 * for the search to finish, then takes the first found record's URL (no authentication or
	 * encryption, not master). With no records it returns null, and open() turns that into an
	 * IOException. With neither a URL nor a device it throws IllegalStateException.
	 */
	public String resolveUrl() throws IOException {
		if(url != null) return url;

		if(remoteDevice != null) {
			serviceRecords = new Vector();
			searchTransactionId = -1;
			searchDone = false;
			UUID[] uuids = serviceUuids;

			String frn = remoteDevice.getFriendlyName(false);
			if(frn != null && frn.startsWith("ZeemoteLink")) {
				uuids = l2capUuids;
			}

			// A negative transaction id is treated as a failed start.
			searchTransactionId = getDiscoveryAgent().searchServices
				(null, uuids, remoteDevice, this);
			if(searchTransactionId < 0) throw new IOException();
			waitForSearch();
			url = serviceRecords.size() > 0 ? ((ServiceRecord)
				serviceRecords.elementAt(0)).getConnectionURL
				(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false) : null;
			return url;
		} else throw new IllegalStateException();
	}

	public void open() throws IOException {
		String thisUrl = resolveUrl();

		if(thisUrl == null) throw new IOException();

		try {
			// Getting the local device first makes a failure of the Bluetooth stack surface as an
			// exception before Connector.open is called.
			if(isBluetoothUrl(thisUrl)) {
				LocalDevice.getLocalDevice();
			}

			connection = Connector.open(thisUrl);

			// A stream connection gets buffered input and plain output; any other connection is
			// cast to L2CAP and read through receive().
			if(connection instanceof StreamConnection) {
				streamConnection = (StreamConnection) connection;

				inputStream = new BufferedStream((streamConnection)
					.openInputStream());

				outputStream = ((OutputConnection) streamConnection)
					.openOutputStream();
			} else {
				l2capConnection = (L2CAPConnection) connection;
			}
		} catch (IllegalArgumentException iae) {
			throw new IOException();
		} catch (SecurityException se) {
			throw new IOException();
		}
	}

	/**
	 * The nested finally blocks still try the output and the connection when an earlier close
	 * throws. The outer block clears every field, so isOpen() is false even after a failed close.
	 */
	public void close() throws IOException {
		try {
			try {
				if(inputStream != null) {
					inputStream.close();
					inputStream = null;
				}
			} finally {
				try {
					if(outputStream != null) {
						outputStream.close();
						outputStream = null;
					}
				} finally {
					if(connection != null) {
						connection.close();
						connection = null;
					}
				}
			}
		} finally {
			inputStream = null;
			outputStream = null;
			connection = null;
			streamConnection = null;
			l2capConnection = null;
		}
	}

	public boolean isOpen() {
		return this.connection != null;
	}

	public String getName() {
        return this.name;
    }

	/**
	 * Only service searches use this listener, so device-inquiry callbacks throw.
	 */
	public void deviceDiscovered(RemoteDevice rd, DeviceClass dc) {
		throw new IllegalStateException();
	}

	public void inquiryCompleted(int discType) {
		throw new IllegalStateException();
	}

	public void servicesDiscovered(int transID, ServiceRecord[] rec) {
		for(int i = 0; i < rec.length; i++) {
			serviceRecords.addElement(rec[i]);
		}
	}

	public synchronized void serviceSearchCompleted(int transID, int respCode) {
		searchDone = true;
		this.notify();
	}

	/**
	 * Waits up to 60 s, then cancels the search and waits 5 s more for the completion callback.
	 * The loop repeats until the callback sets searchDone, and interrupts are ignored.
	 */
	private synchronized void waitForSearch() {
		while(!searchDone) {
			try {
				wait(60000);

				if(!searchDone) {
					try {
						getDiscoveryAgent().cancelServiceSearch(searchTransactionId);
					} catch (IOException ioe) { }

					wait(5000);
				}
			} catch (InterruptedException ie) { }
		}
		searchDone = true;
	}

	private static DiscoveryAgent getDiscoveryAgent() throws IOException {
		if(discoveryAgent == null) {
			LocalDevice ld;
			if((ld = LocalDevice.getLocalDevice()) == null) {
				throw new IOException();
			}

			discoveryAgent = ld.getDiscoveryAgent();
		}
		return discoveryAgent;
	}

	private static boolean isBluetoothUrl(String url) {
		if(url != null) {
			for(int i = 0; i < URL_PREFIXES.length; i++) {
				if(url.length() >= URL_PREFIXES[i].length() &&
					url.substring(0, URL_PREFIXES[i].length())
					.equalsIgnoreCase(URL_PREFIXES[i])) return true;
			}
		}
		return false;
	}

    // stream packets are length-prefixed by one byte; L2CAP packets are read whole
    public byte[] readPacket(byte[] data) throws IOException {
        // Example: bytes 03 0A 0B 0C give data[0]=3 and data[1..3]=0A 0B 0C. The buffer is reused
        // when it holds len+1 bytes and may be longer than the packet. End of stream, even
        // mid-packet, returns null.
        if(streamConnection != null) {
            int len, b;
            if((len = inputStream.read()) < 0) return null;

            if(data == null || data.length < len+1) {
                data = new byte[len+1];
            }

            data[0] = (byte) len;

            for(int i = 1; i <= len; i++) {
                if((b = inputStream.read()) < 0) return null;
                data[i] = (byte) b;
            }
        } else {
            // The buffer is sized to at least the receive MTU so one receive() takes a whole
            // packet; no length byte is stored in it.
            int mtu = l2capConnection.getReceiveMTU();

            if(data == null || data.length < mtu) data = new byte[mtu];

            int len = l2capConnection.receive(data);
            if(len < 0) return null;
        }

        return data;
    }
}
