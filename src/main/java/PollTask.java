/*
 * A timer task that, on each run, hands the form given at construction to InfoForm.postRefresh.
 */
import java.util.TimerTask;

final class PollTask extends TimerTask {
    private final InfoForm poller;

    PollTask(InfoForm poller) {
        this.poller = poller;
    }

    public final void run() {
        InfoForm.postRefresh(poller);
    }
}
