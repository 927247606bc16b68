/**
 * A menu node for a step that completes later: setMessage and setDone store their state and
 * forward it to the registered MessageHandler. setListener replays the current message, and
 * completion if it has happened, so a handler attached late still sees both. advanceToSuccessor
 * and advance detach the handler and ask the factory to replace this node with the successor or
 * the fallback, and each throws IllegalStateException when its condition does not hold.
 */
public abstract class FlowNode extends MenuItem {
	private volatile String message;
	private volatile boolean done;
	private MenuItem successor;
	private MenuItem fallback;

	private volatile MessageHandler listener;

	FlowNode(CommandFactory factory) {
		super(2, factory);
	}

	synchronized void setMessage(String text) {
		this.message = text;
		
		if (listener != null) {
			listener.onMessage(text);
		}
	}

	final synchronized void setDone(boolean completed) {
		this.done = completed;
		
		// Handlers hear onEvent only when completion is set to true, never when it is reset.
		if (this.listener != null && completed) {
			listener.onEvent(this);
		}
	}

	public final boolean hasSuccessor() {
		return successor != null;
	}

	final void setSuccessor(MenuItem nextNode) {
		this.successor = nextNode;
	}

	public final synchronized MenuItem advanceToSuccessor() {
		if (hasSuccessor()) {
			// The handler is detached before the replacement, so the old node sends no more
			// callbacks to it.
			setListener(null);
			
			return getFactory().replaceNode(this, this.successor);
		}
		
		throw new IllegalStateException();
	}

	final void setFallback(MenuItem alternateNode) {
		this.fallback = alternateNode;
	}

	public final MenuItem advance() {
		if (done) {
			setListener(null);
			
			return getFactory().replaceNode(this, this.fallback);
		}

		throw new IllegalStateException();
	}

	public final synchronized void setListener(MessageHandler handler) {
		this.listener = handler;
		
		if (null != this.listener) {
			this.listener.onMessage(this.message);

			if (done) {
				this.listener.onEvent(this);
			}
		}
	}
}
