/**
 * A menu command. toggle runs it. isReady tells the page whether the command waits for the page's
 * exit animation (true, the default) or runs at once (false, used by the option toggles).
 */
public abstract class Action {

    public abstract void toggle();

    public boolean isReady() {
        return true;
    }
}
