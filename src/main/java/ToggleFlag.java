/**
 * Flips Game.showTimer, then sets Game.musicOn true whenever the timer is shown or the game is
 * locked. isReady always reports false.
 */
public final class ToggleFlag extends Action {

    public final void toggle() {
        Game.showTimer = !(Game.showTimer);
        Game.musicOn = Game.showTimer || Game.locked;
    }

    public final boolean isReady() {
        return false;
    }
}
