final class TaskRunner implements Runnable {
    private final TaskHost owner;

    TaskRunner(TaskHost villager) {
        this.owner = villager;
    }

    public final void run() {
        TaskHost.runTask(this.owner);
    }
}
