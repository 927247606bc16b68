/**
 * Base for menu entries. It holds a fixed priority, the CommandFactory that owns it, and a title
 * that stays null until package code calls setTitle.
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

    protected final CommandFactory getFactory()
    {
        return owner;
    }

    /** Hook for subclasses; does nothing by default. */
    protected void onUpdate() {}

    public final String getTitle()
    {
        return label;
    }

    /**
     * Package-private, so only classes in this package can change the label.
     */
    final void setTitle(String label)
    {
        this.label = label;
    }
}
