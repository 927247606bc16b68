/**
 * Gives access to an element's node and to its reset, start, priority and active state.
 */
public interface Animatable {
    public Element getNode();
    public void reset();
    public void setPriority(int value);
    public boolean isActive();
    public void start();
}
