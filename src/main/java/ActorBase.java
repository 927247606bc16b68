/**
 * Base for drawable actors that copies draw order from a source actor and, while enabled, builds
 * animState by inverting the camera's world transform into it and multiplying by the actor's own
 * transform. It then submits itself to the timeline channel numbered by drawOrder. Static factory
 * methods return concrete subclasses, and subclasses supply spawn, attach, release and tick
 * behaviour.
 */
public abstract class ActorBase extends Node {
    protected int drawOrder;
    protected Transform3D animState = new Transform3D();

    public ActorBase() {
        this.drawOrder = 0;
    }

    public ActorBase(ActorBase source) {
        super(source);
        this.drawOrder = source.drawOrder;
    }

    /**
     * The value picks the timeline channel that dispatch and dispatchChildren send this actor to.
     */
    public final void setDrawOrder(int drawOrder) {
        this.drawOrder = drawOrder;
    }

    public void dispatch(Camera2 camera, Timeline timeline) {
        if (this.enabled) {
            byte visibility;
            // Submits only when clipTest returns 1 or 2; any other result skips both the transform
            // work and the submission.
            if ((visibility = camera.clipTest(this.material)) == 2 || visibility == 1) {
                // invertTo writes into the existing animState and returns it, which is why the
                // result is reassigned.
                this.animState = camera.worldTransform.invertTo(this.animState);
                this.animState.multiply(this.transform);
                timeline.sendToChannel(this.drawOrder, this);
            }
        }
    }

    /**
     * Same steps as dispatch but without the clip test, so an enabled actor is always submitted.
     */
    public void dispatchChildren(Camera2 camera, Timeline timeline) {
        if (this.enabled) {
            this.animState = camera.worldTransform.invertTo(this.animState);
            this.animState.multiply(this.transform);
            timeline.sendToChannel(this.drawOrder, this);
        }
    }

    public abstract void onSpawn();

    public static ActorBase createFromName(String name, int id) {
        return new AnimatedFigure(name, id);
    }

    public static ActorBase createDefault(int left, int top, int right, int bottom, int width, int height, byte type) {
        return new PolygonModel2(left, top, right, bottom, width, height, type);
    }

    public static ActorBase createWithId(int id, byte type) {
        return new TexturedFigure(id, (byte) 2);
    }

    public abstract void attachTo(StringListFactory source);

    public abstract void onRelease();

    public void tick(long time) {
    }

    protected String describe(String text, int depth) {
        return indent(text, depth);
    }

}
