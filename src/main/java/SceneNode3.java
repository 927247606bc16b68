/**
 * Base node holding context, parent and transform; subclasses implement setParent and update.
 */
public abstract class SceneNode3 {
    public Spring context;
    public SceneNode3 parent = null;
    public Body transform;

    public abstract void setParent(SceneNode3 node);

    public abstract void update();
}
