/** Menu node with a display name, position index, and a linked item. */
public final class NamedNode extends MenuItem {
    private int      index;
    private String   label;
    private MenuItem parent;

    NamedNode(CommandFactory factory) {
        super(3, factory);
    }

    public final int getIndex() {
        return index;
    }

    final void setIndex(int index) {
        this.index = index;
    }

    public final String getLabel() {
        return label;
    }

    final void setLabel(String label) {
        this.label = label;
    }

    final void setParent(MenuItem parent) {
        this.parent = parent;
    }

    /** Lets the owning factory resolve the linked item for this node. */
    public final MenuItem resolveParent() {
        return getFactory().replaceNode(this, parent);
    }
}
