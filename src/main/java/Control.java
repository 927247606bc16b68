/**
 * Base for focusable, selectable items that carry an optional owner Action, an enabled flag, an
 * origin and a size. refresh, which stop also reaches, toggles the owner when one is present.
 * Subclasses supply key and action handling. getNode returns the owner.
 */
public abstract class Control {

    protected Action owner;
    protected boolean enabled;
    protected int originX;
    protected int originY;
    protected int width;
    protected int height;


    public Control(Action owner) {
        this.owner = owner;
    }


    /**
     * With no owner this does nothing.
     */
    public void refresh() {
        if (this.owner != null)  this.owner.toggle();
    }


    public final void enable(){
        this.enabled = true;
    }


    public final void disable(){
        this.enabled = false;
    }


    public final boolean hasOwner(){
        return this.owner != null;
    }


    /**
     * Both default to true; a subclass overrides these to be skipped by focus or selection.
     */
    public boolean isFocusable() {
        return true;
    }


    public boolean isSelectable() {
        return true;
    }


    public void setOriginX(int ox) {
        this.originX = ox;
    }


    public void setOriginY(int oy) {
        this.originY = oy;
    }


    public int getOriginY() {
        return this.originY;
    }


    public void setWidth(int width) {
        this.width = width;
    }


    public int getHeight2() {
        return this.height;
    }


    public final Action getOwner() {
        return this.owner;
    }


    /**
     * Hook that does nothing by default.
     */
    public void onEvent () {}

    public abstract void handleKey(int keyCode);
    public abstract void handleAction();

    // The names StateEntry uses: the item's command, and running it.
    public final Action getNode() {
        return getOwner();
    }

    /**
     * Has the same effect as refresh: the owner, if any, is toggled.
     */
    public final void stop() {
        refresh();
    }
}
