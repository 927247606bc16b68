/**
 * A camera rig or attachment that a mesh group applies on each refresh while it is active: it
 * moves or turns its node after another node.
 */
public interface Emitter {
    void applyCamera();

    boolean getActive();

    void setActive(boolean active);
}
