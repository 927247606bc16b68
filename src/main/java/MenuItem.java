/**
 * Base for menu entries. It holds a fixed priority, the CommandFactory that owns it, and a label
 * that stays null until package code calls setLabel.
 */
public abstract class MenuItem
{
    private String label = null;
    private int priority;
    private CommandFactory owner;

    protected MenuItem(int priority, CommandFactory owner)
    {
        this.priority = priority;
        this.owner = owner;
    }

    public final int getPriority()
    {
        return priority;
    }

    protected final CommandFactory getOwner()
    {
        return owner;
    }

    /** Hook for subclasses; does nothing by default. */
    protected void onUpdate() {}

    public final String getLabel()
    {
        return label;
    }

    /**
     * Package-private, so only classes in this package can change the label.
     */
    final void setLabel(String label)
    {
        this.label = label;
    }
}
