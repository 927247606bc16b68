/**
 * Sound-options item that shows the volume (string 7) with the name of the current level, the
 * same names the volume page uses: off (26), low (8), medium (9), high (10). Selecting it runs its
 * action, which opens the volume page.
 */
public final class VolumeBar extends StatusBar {
    private final String label;

    public VolumeBar(Action action) {
        super(action, 7);
        label = text;
    }

    public final void handleKey(int key) {
        int id = Game.volume == 0 ? 26 : Game.volume <= 40 ? 8 : Game.volume <= 70 ? 9 : 10;
        text = label + ": " + LanguageStrings.getString(id);
        super.handleKey(key);
    }
}
