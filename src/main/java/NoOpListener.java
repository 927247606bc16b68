/**
 * An Updatable2 whose update does nothing and which never reports itself finished.
 */
final class NoOpListener implements Updatable2
{
    public NoOpListener(Context context) {}
    public final void update() {}
    public final boolean isFinished()
    {
        return false;
    }
}
