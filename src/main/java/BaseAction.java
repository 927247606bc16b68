/**
 * A menu command written as run; toggle runs it.
 */
public abstract class BaseAction extends Action {

    public abstract void run();

    public void toggle() {
        run();
    }
}
