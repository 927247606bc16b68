/** Timed message node: a message, its severity (0 info, 1 warning) as index, and the item shown next. */
public final class NamedNode extends MenuItem {
    private int      index;
    private String   message;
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

    public final String getMessage() {
        return message;
    }

    final void setMessage(String message) {
        this.message = message;
    }

    final void setParent(MenuItem parent) {
        this.parent = parent;
    }

    /** Lets the owning factory resolve the linked item for this node. */
    public final MenuItem resolveParent() {
        return getFactory().replaceNode(this, parent);
    }
}
