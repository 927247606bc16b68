/**
 * Contract for objects that can be reset and carry a ready flag that callers set and query.
 */
public interface Attachable
{

	void reset();

	boolean isReady();

	void setReady(boolean r);
}
