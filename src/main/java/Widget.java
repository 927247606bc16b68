/**
 * Abstract base holding a primary and secondary Widget2, an Animator2 and a size, with getters and
 * empty hooks for subclasses; canClose allows closing unless overridden.
 */
public abstract class Widget
{
	protected Widget2 primary;
	protected Widget2 secondary;
	protected Animator2 state;
	protected int width;
	protected int height;

	public final Widget2 getPrimary()
	{
		return primary;
	}

	public Widget2 getSecondary()
	{
		return secondary;
	}

	public Animator2 getState()
	{
		return state;
	}

	/**
	 * The index is ignored; every call returns secondary, as getTarget does.
	 */
	public Widget2 getSecondaryAt(int index)
	{
		return secondary;
	}

	public final int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public void onEvent(int event)
	{
	}

	public void onShow()
	{
	}

	public void onHide()
	{
	}

	public void onTick()
	{
	}

	public void onPause()
	{
	}

	public void onKey(int key)
	{
	}

	public boolean canClose()
	{
		return true;
	}

	/** The node that homing missiles fly at. */
	public Widget2 getTarget()
	{
		return secondary;
	}
}
