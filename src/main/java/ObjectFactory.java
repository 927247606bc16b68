/**
 * Static helpers: createPair builds a BluetoothConnection from two strings, and getInstance lazily
 * creates one shared DeviceScanner.
 */
public final class ObjectFactory {
    private static DeviceScanner instance;

    private ObjectFactory() {
    }

    public static BluetoothConnection createPair(String first, String second) {
        return new BluetoothConnection(first, second);
    }

    public static DeviceScanner getInstance() {
        if (instance == null) {
            instance = new DeviceScanner();
        }
        return instance;
    }
}
