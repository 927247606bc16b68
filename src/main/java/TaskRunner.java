/**
 * Runnable whose run() calls InfoForm.navigateToNext with the form given at construction.
 */
final class TaskRunner implements Runnable {
    private final InfoForm owner;

    TaskRunner(InfoForm villager) {
        this.owner = villager;
    }

    public final void run() {
        InfoForm.navigateToNext(this.owner);
    }
}
