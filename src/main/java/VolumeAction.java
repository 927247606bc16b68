/**
 * Volume page command: sets the game volume (0, 40, 70 or 100) and applies it to the sounds.
 */
public final class VolumeAction extends Action {
    private final int level;

    public VolumeAction(int level) {
        this.level = level;
    }

    public final void toggle() {
        Game.volume = level;
        Game.screenManager.setVolume(level);
    }
}
