// Menu item holding a list of option labels
public abstract class ChoiceItem extends MenuItem {
    /**
     * Option labels; setLabels keeps the given array itself, so later changes by the caller show
     * through getLabels.
     */
    private String[] labels;
    private MenuItem parent;

    ChoiceItem(CommandFactory fact) {
        super(1, fact);
    }

    public final String[] getLabels() {
        return this.labels;
    }

    final void setLabels(String[] labels) {
        this.labels = labels;
    }

    public abstract MenuItem getChild(int index);

    /**
     * Asks the factory inherited from MenuItem to replace this node, passing the parent stored by
     * setParent, which is null until that has been called.
     */
    public final MenuItem resolve() {
        return this.getFactory().replaceNode(this, this.parent);
    }

    final void setParent(MenuItem parent) {
        this.parent = parent;
    }
}
