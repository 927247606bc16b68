/**
 * Battery reading of the controller: the level, already clamped by MessageReceiver to the limits
 * the device gave in its handshake, with those limits.
 */
public final class BatteryEvent extends BaseItem {
    private final int level;
    private final int max;
    private final int warning;
    private final int min;

    public BatteryEvent(ListenerHub hub, int level, int max, int warning, int min) {
        super(hub);
        this.level = level;
        this.max = max;
        this.warning = warning;
        this.min = min;
    }

    public final int getLevel() {
        return this.level;
    }

    public final int getMax() {
        return this.max;
    }

    public final int getWarning() {
        return this.warning;
    }

    public final int getMin() {
        return this.min;
    }
}
