/**
 * Base of the controller events handed to the listeners by ListenerHub: the hub the event comes
 * from, and the linear mapping of a reading from the device's range onto the range the listener
 * asks for.
 */
public class BaseItem {
    private final ListenerHub source;

    public BaseItem(ListenerHub source) {
        this.source = source;
    }

    /** Maps value from inMin..inMax onto outMin..outMax (a flat input range gives the middle). */
    protected static int mapRange(int value, int inMin, int inMax, int outMin, int outMax) {
        if (inMax == inMin) {
            return outMin + (outMax - outMin) / 2;
        }
        return (int) (outMin + ((long) value - inMin) * (outMax - outMin) / ((long) inMax - inMin));
    }
}
