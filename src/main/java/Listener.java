/**
 * Keeps an ordered list of Actor references in an array that is resized to exact length on every
 * change. The array is null rather than empty when nothing is held, which is what isEmpty tests.
 * Actors added singly or copied from another Listener are attached back to this one. dispatch
 * hands an event value to each held actor as its level, in array order.
 */
public final class Listener{

	private Actor[] children;
	
	public Listener(){
		
	}

	public final Actor[] getChildren() {
		return children;
	}

	/**
	 * Null is ignored, and there is no duplicate check, so adding the same actor twice holds it
	 * twice; attach runs only after the actor is stored.
	 */
	public final void addChild(Actor actor) {
		if (actor == null)
			return;
		if (children == null) {
			children = new Actor[1];
			children[0] = actor;
		} else {
			Actor[] grown = new Actor[children.length + 1];
			System.arraycopy(children, 0, grown, 0, children.length);
			grown[children.length] = actor;
			children = grown;
		}
		actor.attach(this);
	}

	/**
	 * Appends the other listener's actors after this one's own and attaches each of them to this
	 * listener, leaving the other's array in place.
	 */
	public final void addChildren(Listener other) {
		if (other == null || other.isEmpty())
			return;
		if (children == null) {
			children = new Actor[other.children.length];
			System.arraycopy(other.children, 0, children, 0, other.children.length);
		} else {
			Actor[] grown = new Actor[children.length + other.children.length];
			System.arraycopy(children, 0, grown, 0, children.length);
			System.arraycopy(other.children, 0, grown, children.length, other.children.length);
			children = grown;
		}
		for (int i = 0; i < other.children.length; i++)
			other.children[i].attach(this);
	}

	public final void removeChildren(Listener other) {
		if (other == null || other.isEmpty())
			return;
		if (children == null)
			return;
		for (int i = 0; i < other.children.length; i++)
			removeChild(other.children[i]);
	}

	/**
	 * Only the first matching slot is removed; for [a,b,c] without b, copying i=1 element and then
	 * 1 element from index 2 yields [a,c].
	 */
	public final void removeChild(Actor actor) {
		if (children == null)
			return;
		for (int i = 0; i < children.length; i++)
			if (this.children[i] == actor)
				if (children.length == 1) {
					children = null;
					return;
				} else {
					actor.setSpeed(0);
					Actor[] shrunk = new Actor[children.length - 1];
					System.arraycopy(children, 0, shrunk, 0, i);
					System.arraycopy(children, i + 1, shrunk, i, children.length - i - 1);
					children = shrunk;
					return;
				}
	}

	public final void add(Actor actor) {
		addChild(actor);
	}

	public final void releaseAll() {
		clear();
	}

	public final void remove(Actor actor) {
		removeChild(actor);
	}

	public final void release() {
		clear();
	}

	/**
	 * getChildren hands out the live array, so nulling its slots first is also seen by any caller
	 * still holding it.
	 */
	public final void clear() {
		if (children != null)
			for (int i = 0; i < children.length; i++)
				children[i] = null;
		children = null;
	}

	public final boolean isEmpty() {
		if (children == null)
			return true;
		else
			return false;
	}

	public final void handle(int event) {
		dispatch(event);
	}

	public final void dispatch(int event) {
		for (int index = 0; children != null && index < children.length; index++)
			children[index].setLevel(event);
	}
}
