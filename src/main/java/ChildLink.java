/**
 * Menu control that looks up its label text by id once at construction and takes its height from
 * TextRenderer. Drawing happens in handleKey: a highlighted label is drawn at x 2 and any other at
 * Game.menuIndex - 2, both at Game.selectedItem - 2.
 */
public final class ChildLink extends Control {
    private String label;
    private boolean highlighted;

    public ChildLink(final int id, final Action action, final boolean highlighted) {
        super(action);
        this.label = LanguageStrings.getString(id);
        this.highlighted = highlighted;
        this.height = TextRenderer.getLabelHeight(0);
    }

    @Override
    public final void handleAction() {
    }

    @Override
    public final void handleKey(final int key) {
        if (this.highlighted) {
            TextRenderer.drawTextAligned(this.label, 2, Game.selectedItem - 2, (byte)0, 33);
            return;
        }
        TextRenderer.drawTextAligned(this.label, Game.menuIndex - 2, Game.selectedItem - 2, (byte)0, 34);
    }
}
