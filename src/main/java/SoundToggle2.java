/**
 * Flips GameConfig.soundEnabled on each update, reports itself finished at once, and isDone
 * returns the new setting.
 */
final class SoundToggle2 implements Disposable {
    public SoundToggle2(Context ctx) {
    }

    public final void update() {
        GameConfig.soundEnabled = !GameConfig.soundEnabled;
    }

    public final boolean isFinished() {
        return true;
    }

    public final boolean isDone() {
        return GameConfig.soundEnabled;
    }
}
