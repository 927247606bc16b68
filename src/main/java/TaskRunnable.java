/**
 * When run, makes the form that MenuForm.ownerOf returns show the stored item.
 */
final class TaskRunnable implements Runnable {
    private final MenuItem task;
    private final MenuForm owner;

    TaskRunnable(MenuForm form, MenuItem task2) {
        owner = form;
        task = task2;
    }

    public final void run() {
        MenuForm.ownerOf(owner).showState(task);
    }
}
