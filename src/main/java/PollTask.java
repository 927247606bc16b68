import java.util.TimerTask;

final class PollTask extends TimerTask {
    private final Poller poller;

    PollTask(Poller poller) {
        this.poller = poller;
    }

    public final void run() {
        Poller.poll(poller);
    }
}
