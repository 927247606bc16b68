/**
 * Contract for objects that can be reset and carry a ready flag that callers set and query.
 */
public interface Attachable
{

	void refresh();

	boolean needsUpdate();

	void setEnabled(boolean r);
}
