/**
 * Base for assets that keep a fixed index and a GameEngine context. The tag can be set only from
 * within the package, and onAttach is an empty hook that subclasses may override.
 */
public abstract class NamedAsset {
    private String tag = null;
    private int index;
    private GameEngine context;

    protected NamedAsset(int index, GameEngine context) {
        this.index = index;
        this.context = context;
    }

    public final int getIndex() {
        return this.index;
    }

    protected final GameEngine getContext() {
        return this.context;
    }

    protected void onAttach() {
    }

    public final String getTag() {
        return this.tag;
    }

    final void setTag(String tag) {
        this.tag = tag;
    }
}
