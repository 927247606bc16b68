public final class ToggleOptionItem extends Action {
	public final void toggle() {
		Game.optionEnabled = (Game.optionToggled = !Game.optionToggled) || Game.optionForced;
		Game.optionsMenu.refresh();
		Game.changeState(14);
	}

	public final boolean isSelectable() {
		return false;
	}
}
