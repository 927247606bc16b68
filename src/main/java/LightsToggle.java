/**
 * Flips showHints, derives lightsEnabled from it or optionForced, plays sound 14; never ready.
 */
public final class LightsToggle extends Action {
	public final void toggle() {
		Game.lightsEnabled = (Game.showHints = !Game.showHints) || Game.optionForced;
		Game.playSfx(14);
	}

	public final boolean isReady() {
		return false;
	}
}
