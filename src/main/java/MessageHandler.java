/**
 * Callback with two hooks: one receives a string, the other a FlowNode.
 */
public interface MessageHandler {

	public void onMessage(String str);

	public void onEvent(FlowNode actionLayer);
}
