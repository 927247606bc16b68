/*
 * Encodes the settings table as a single record: an int count, then that many UTF key and value
 * pairs. loadLocal and saveLocal both open the store, creating it if needed, and close it in
 * finally; a RecordStoreException comes out as an IOException, so callers deal with only one kind
 * of failure.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps the controller settings (a table of string keys and values, see RecordUtil) in the
 * application's record store. The local table starts empty on the first run. The store shared
 * between applications is not available here: loading or saving it fails with an IOException,
 * and AppSettings then works with the local table alone.
 */
final class SettingsStorage {
    private static final String LOCAL_STORE = "zc-settings";

    private SettingsStorage() {
    }

    static Hashtable loadLocal() throws IOException {
        Hashtable table = new Hashtable();
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(LOCAL_STORE, true);
            // Only record 1 is read, and the stored count sets how many pairs follow; a short or
            // damaged record ends in an EOFException or another IOException that goes to the
            // caller.
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int n = in.readInt(); n > 0; n--) {
                    String key = in.readUTF();
                    // A repeated key keeps the value read last.
                    table.put(key, in.readUTF());
                }
            }
        } catch (RecordStoreException e) {
            throw new IOException(e.toString());
        } finally {
            close(store);
        }
        return table;
    }

    static void saveLocal(Hashtable table) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The count is written first so that loadLocal knows how many pairs to read; each value is
        // cast to String.
        out.writeInt(table.size());
        for (Enumeration keys = table.keys(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            out.writeUTF(key);
            out.writeUTF((String) table.get(key));
        }
        // The whole table is encoded before the store is opened, so an encoding failure leaves the
        // stored record as it was.
        byte[] data = bytes.toByteArray();
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(LOCAL_STORE, true);
            // Record 1 is overwritten in place; the first save adds it, and in a new store it gets
            // ID 1.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
        } catch (RecordStoreException e) {
            throw new IOException(e.toString());
        } finally {
            close(store);
        }
    }

    static Hashtable loadRemote() throws IOException {
        throw new IOException("no shared settings store");
    }

    static void saveRemote(Hashtable table) throws IOException {
        throw new IOException("no shared settings store");
    }

    /**
     * Close errors are dropped so that they cannot replace the result or the exception of the try
     * block.
     */
    private static void close(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreException e) {
            }
        }
    }
}
