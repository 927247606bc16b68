/**
 * Non-instantiable static helper: create returns a new BluetoothConnection on each call, and
 * getInstance lazily builds one shared ResourcePool on first use and reuses it after that.
 */
public final class ResourceFactory {

    private static ResourcePool instance;

    private ResourceFactory() {
    }

    public static BluetoothConnection create(final String address, final String name) {
        return new BluetoothConnection(address, name);
    }

    public static ResourcePool getInstance() {
        if (ResourceFactory.instance == null) {
            ResourceFactory.instance = new ResourcePool();
        }
        return ResourceFactory.instance;
    }
}
