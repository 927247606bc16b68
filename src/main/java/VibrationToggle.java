/**
 * Menu action that flips Game.vibrateEnabled and, when switching it on, calls vibrate(50) as
 * feedback.
 */
public final class VibrationToggle extends Action {
    public VibrationToggle() {
    }

    public final void toggle() {
        Game.vibrateEnabled = !Game.vibrateEnabled;
        if (Game.vibrateEnabled) {
            Game.vibrate(50);
        }
    }

    public final boolean isReady() {
        return false;
    }
}
