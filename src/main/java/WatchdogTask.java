import java.util.TimerTask;

/**
 * Scheduled by MessageReceiver when the link opens: if the device has not finished its handshake
 * when this runs, the receiver is shut down and the connection fails.
 */
final class WatchdogTask extends TimerTask {
    private final MessageReceiver receiver;

    WatchdogTask(MessageReceiver receiver) {
        this.receiver = receiver;
    }

    public final void run() {
        if (!MessageReceiver.isDone(this.receiver)) {
            MessageReceiver.shutdown(this.receiver);
        }
    }
}
