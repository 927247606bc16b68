/**
 * Keeps a growable array of attached items alongside the group's linked children, and refresh
 * keeps this node's world transform and bounds current. Refresh rebuilds the world transform from
 * the owner's (or copies the local one at the root), refreshes the linked children, then resets
 * the bounds at the world translation and merges every child's bounds into them. When attached
 * items exist, refresh also polls them and refreshes those that report needing an update. Both
 * dirty flags are cleared after each recompute, so later calls skip the work unless a change or
 * includeChildren forces it.
 */
public final class ChildListContainer extends Group {
	private Attachable[] children = null;
	/** The name this container gives its bounds. */
	private final BoundingBox material = bounds;

	/**
	 * Grows the array by exactly one slot per call and copies the old entries, so attaching n
	 * items costs O(n²) copies in total; a null array means nothing is attached yet.
	 */
	public final void addChild(Attachable node) {
		if (children == null) {
			children = new Attachable[1];
			children[0] = node;
			return;
		}

		Attachable[] grown = new Attachable[children.length + 1];
		System.arraycopy(children, 0, grown, 0, children.length);
		grown[children.length] = node;
		children = grown;
	}

	@Override
	public final void refresh(boolean includeChildren) {
		if (children != null) {
			if (boundsDirty || includeChildren) {
				// With includeChildren true the world transform is rebuilt even when the local
				// transform has not changed.
				if (transformDirty || includeChildren) {
					if (owner != null)
						worldTransform = owner.worldTransform.multiplyTo(transform, worldTransform);
					else worldTransform.copyFrom(transform);
				}

				// Children are refreshed before the merge below so that the bounds they contribute
				// are current.
				for (SceneNode node = firstChild; node != null; node = node.parent) {
					node.refresh(transformDirty || includeChildren);
				}

				material.set(worldTransform.getTx(), worldTransform.getTy(), worldTransform.getTz(), 0);
				for (SceneNode node = firstChild; node != null; node = node.parent) {
					material.merge(node.bounds);
				}

				boundsDirty = false;
				transformDirty = false;
			}

			// Attached items are polled last-added first, after this node's own bounds are
			// settled.
			for (int i = children.length - 1; i >= 0; --i) {
				if (children[i].needsUpdate()) {
					children[i].refresh();
				}
			}
		}

		// When children is null this is the only recompute; otherwise the block above has already
		// cleared both flags, so this runs again only when includeChildren is true.
		if (boundsDirty || includeChildren) {
			if (transformDirty || includeChildren) {
				if (owner != null)
					worldTransform = owner.worldTransform.multiplyTo(transform, worldTransform);
				else worldTransform.copyFrom(transform);
			}

			for (SceneNode node = firstChild; node != null; node = node.parent) {
				node.refresh(transformDirty || includeChildren);
			}

			material.set(worldTransform.getTx(), worldTransform.getTy(), worldTransform.getTz(), 0);
			for (SceneNode node = firstChild; node != null; node = node.parent) {
				material.merge(node.bounds);
			}

			boundsDirty = false;
			transformDirty = false;
		}
	}

	/** The name the car calls refresh under. */
	public final void update(boolean includeChildren) {
		refresh(includeChildren);
	}
}
