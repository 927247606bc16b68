/**
 * Each update flips GameConfig.musicEnabled; isFinished is always true, and isDone reports the
 * flag's new value.
 */
final class SoundToggle implements Disposable
{
    public SoundToggle(final Context context) {
    }

    public final void update() {
        GameConfig.musicEnabled = !GameConfig.musicEnabled;
    }

    public final boolean isFinished() {
        return true;
    }

    public final boolean isDone() {
        return GameConfig.musicEnabled;
    }
}
