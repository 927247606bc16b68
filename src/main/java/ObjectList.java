/**
 * A growable array of Element objects: update passes deltaTime to each item's onTimeout, and flush
 * calls tick on each, in the order they were added.
 */
public final class ObjectList {
	private Element[] items = null;
	private int count = 0;

	public final void add(Element item) {
		if (items == null)
		{
			items = new Element[1];
			items[0] = item;
			count = 1;
		}
		else if (count == items.length)
		{
			// A full array grows by exactly one slot, so each add past the capacity copies the
			// whole array.
			Element[] resized = new Element[items.length + 1];
			
			System.arraycopy(items, 0, resized, 0, items.length);

			resized[items.length] = item;

			items = resized;
			
			count += 1;
		}
		else
		{
			items[count] = item;
			count += 1;
		}
	}

	public final void clear() {
		// clear keeps the array and its references, and later adds overwrite the old slots.
		count = 0;
	}

	public final void update(long deltaTime) {
		for (int i = 0; i < count; i++) {
				items[i].onTimeout(deltaTime);
		}
	}

	public final void flush() {
		for (int i = 0; i < count; i++) {
				items[i].tick();
		}
	}
}
