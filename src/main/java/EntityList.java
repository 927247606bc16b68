/**
 * Resizable list of entities.
 *
 * Backed by a regular array that grows by one slot when full.
 */
public final class EntityList {

	/** Backing entity array (grows as needed). */
	private Entity[] items = null;

	/** Number of active entries in the list. */
	private int count = 0;

	/**
	 * Appends an entity to the list, growing the backing array as
	 * needed if it has reached capacity.
	 *
	 * @param entity the entity to add
	 */
	public final void add(Entity entity) {
		// items stays null until the first add.
		if (this.items == null) {
			// Initial allocation
			this.items = new Entity[1];
			this.items[0] = entity;
			this.count = 1;
		} else if (this.count == this.items.length) {
			// Capacity reached - grow by one
			Entity[] newItems = new Entity[this.items.length + 1];
			System.arraycopy(this.items, 0, newItems, 0, this.items.length);
			newItems[this.items.length] = entity;
			this.items = newItems;
			this.count = this.count + 1;
		} else {
			// Room available - add directly
			this.items[this.count] = entity;
			this.count = this.count + 1;
		}
	}

	public final void clear() {
		// Entries and capacity are kept; later adds overwrite them.
		this.count = 0;
	}

	/** Advances time for all entities in the list. */
	public final void updateAll(long time) {
		for (int i = 0; i < this.count; i++) {
			this.items[i].update(time);
		}
	}

	/** Resets all entities in the list. */
	public final void resetAll() {
		for (int i = 0; i < this.count; i++) {
			this.items[i].reset();
		}
	}
}
