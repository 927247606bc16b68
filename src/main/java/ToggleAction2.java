public final class ToggleAction2 extends Action {
    public ToggleAction2() {
    }

    public final boolean toggle() {
        Game.vibrationOn = !Game.vibrationOn;
        if (Game.vibrationOn) {
            Game.vibrate(50);
        }
        return false;
    }

    public final void reset() {
    }
}
