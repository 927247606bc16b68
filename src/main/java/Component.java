/**
 * Groups scene nodes under one node. Children form a singly linked list threaded through each
 * child's parent field, newest first, while owner points back to this node. dispatch clip-tests
 * this node's material and then lets each child test itself, passes all children to
 * dispatchChildren without further tests, or skips them. refresh pushes world transforms down the
 * tree and then rebuilds this node's material from its children's materials.
 */
public class Component extends SceneNode2 {
	protected SceneNode2 children;

	public Component() {
		this.children = null;
	}

	/**
	 * addChild prepends, so the copy lists its children in reverse order: a source list C, B, A
	 * yields A', B', C'.
	 */
	private Component(Component node) {
		super(node);
		SceneNode2 sceneNode2 = node.children;
		while (sceneNode2 != null) {
			addChild(sceneNode2.duplicate());
			sceneNode2 = sceneNode2.parent;
		}
	}

	public final SceneNode2 duplicate() {
		return new Component(this);
	}

	public final void addChild(SceneNode2 node) {
		if (node != null) {
			node.owner = this;
			node.parent = this.children;
			this.children = node;
		}
	}

	public final void dispatch(Camera2 camera2, Timeline timeline) {
		if (this.enabled) {
			byte clipResult;
			// Result 1 makes each child run its own dispatch and clip test. Result 2 sends all
			// children through dispatchChildren, which in this class recurses with no test. Any
			// other value draws nothing below this node.
			switch (clipResult = camera2.clipTest(this.material)) {
			case 1: {
				SceneNode2 sceneNode2 = this.children;
				while (sceneNode2 != null) {
					sceneNode2.dispatch(camera2, timeline);
					sceneNode2 = sceneNode2.parent;
				}
				break;
			}
			case 2: {
				SceneNode2 sceneNode2 = this.children;
				while (sceneNode2 != null) {
					sceneNode2.dispatchChildren(camera2, timeline);
					sceneNode2 = sceneNode2.parent;
				}
				break;
			}
			default:
				break;
			}
		}
	}

	public final void dispatchChildren(Camera2 camera2, Timeline timeline) {
		if (this.enabled) {
			SceneNode2 sceneNode2 = this.children;
			while (sceneNode2 != null) {
				sceneNode2.dispatchChildren(camera2, timeline);
				sceneNode2 = sceneNode2.parent;
			}
		}
	}

	public void refresh(boolean forceUpdate) {
		if (this.boundsDirty || forceUpdate) {
			// Children read owner.worldTransform, so it has to be updated before the child loop
			// below.
			if (this.transformDirty || forceUpdate) {
				if (this.owner != null) {
					this.worldTransform = this.owner.worldTransform.multiplyTo(this.transform, this.worldTransform);
				} else {
					this.worldTransform.copyFrom(this.transform);
				}
			}
			SceneNode2 sceneNode2 = this.children;
			while (sceneNode2 != null) {
				// A changed transform here forces every child to recompute its own world
				// transform, even if that child is not dirty.
				sceneNode2.refresh(this.transformDirty || forceUpdate);
				sceneNode2 = sceneNode2.parent;
			}
			// Children are refreshed first because their materials are merged into this one next.
			// The material restarts at this node's world translation, with 0 as the fourth value,
			// and grows by each child's material.
			this.material.setValues(this.worldTransform.getTx(),
					this.worldTransform.getTy(), this.worldTransform.getTz(), 0);
			sceneNode2 = this.children;
			while (sceneNode2 != null) {
				this.material.add(sceneNode2.material);
				sceneNode2 = sceneNode2.parent;
			}
			this.boundsDirty = false;
			this.transformDirty = false;
		}
	}

	protected final String describe(String string, int n) {
		for (int i = 0; i < n; i++) {
			// Adds two spaces per depth level; children are described with n + 1, so each level
			// indents two more.
			string = new StringBuffer().append(string).append("  ").toString();
		}
		string = new StringBuffer().append(string).append(" |\t").append(this.material.rotation.x).append("\t\t")
				.append(this.material.rotation.y).append("\t\t").append(this.material.rotation.z).append("\t\t")
				.append(this.material.angle).append("\n").toString();
		SceneNode2 sceneNode2 = this.children;
		++n;
		while (sceneNode2 != null) {
			string = sceneNode2.describe(string, n);
			sceneNode2 = sceneNode2.parent;
		}
		return string;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Only children receive the level; this node stores nothing.
	 */
	public final void setLevel(int n) {
		SceneNode2 sceneNode2 = this.children;
		while (sceneNode2 != null) {
			sceneNode2.setLevel(n);
			sceneNode2 = sceneNode2.parent;
		}
		return;
	}
}
