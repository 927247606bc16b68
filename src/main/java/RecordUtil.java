import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * The keys and values of the controller settings table kept by SettingsStorage: the remembered
 * controller of each slot (its name and connection URL), the auto-connect flag, and, in the store
 * shared between applications, whether an application was set up and uses that store.
 */
final class RecordUtil {
    private static final String AUTO_CONNECT = "zp.ace";

    private RecordUtil() {
    }

    static boolean isInitialized(Hashtable table, MIDlet midlet) {
        return "true".equals(table.get("zp.init." + midlet.getClass().getName()));
    }

    static void setInitialized(Hashtable table, MIDlet midlet, boolean initialized) {
        table.put("zp.init." + midlet.getClass().getName(), initialized ? "true" : "false");
    }

    static boolean isEnabled(Hashtable table, MIDlet midlet) {
        return "true".equals(table.get("zp.use." + midlet.getClass().getName()));
    }

    static BluetoothConnection getEntry(Hashtable table, int slot) {
        String name = (String) table.get("zp.name." + slot);
        String url = (String) table.get("zp.url." + slot);
        return (name != null && url != null) ? new BluetoothConnection(name, url) : null;
    }

    static void putEntry(Hashtable table, int slot, BluetoothConnection entry) {
        String url;
        try {
            url = entry.resolveUrl();
        } catch (IOException e) {
            return;
        }
        if (url != null) {
            table.put("zp.name." + slot, entry.getName());
            table.put("zp.url." + slot, url);
        }
    }

    static boolean getAutoConnect(Hashtable table) {
        return "true".equals(table.get(AUTO_CONNECT));
    }

    static void setAutoConnect(Hashtable table, boolean enabled) {
        table.put(AUTO_CONNECT, enabled ? "true" : "false");
    }
}
