/**
 * Abstract scene whose subclasses implement entering, rendering and mode switching.
 */
public abstract class Scene2
{

	public abstract void onEnter();

	public abstract void render();

    public abstract void setMode(int mode);
}
