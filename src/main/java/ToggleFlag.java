public final class ToggleFlag extends Action {

    public final void toggle() {
        Game.toggled = !(Game.toggled);
        Game.flagged = Game.toggled || Game.locked;
    }

    public final boolean isRepeatable() {
        return false;
    }
}
