/*
 * Base for a 3D actor that pairs a model node with an optional renderer and keeps a fixed start
 * position. The start position is written into the translation column of a Camera3 matrix. update
 * rebuilds per-frame state in a set order: it resets the model, puts the renderer back at the
 * start point, copies the renderer's affine into the Camera3 and hands that same object to the
 * model, then resets the effect and the behavior. Subclasses supply onTick and onHit. release
 * nulls the component references, so no other method may be called on the actor after it.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

public abstract class Actor3D {
    protected short phase;
    protected int depth;
    protected int health;
    public TimedNode model;
    public CameraTarget renderer;
    protected int index;
    private boolean visible;
    protected BattleStage listener;
    protected PathTracker behavior;
    protected MotionGroup effect;
    protected Camera3 transform;
    protected Vec3 position;
    protected Vector3D vector;
    protected AffineTrans affine;
    protected int startX;
    protected int startY;
    protected int startZ;
    private boolean active;
    private boolean enabled;
    private PathTracker pendingBehavior;
    
    /**
     * The start coordinates go to the renderer when there is one, and into m03, m13 and m23 of the
     * freshly reset matrix. They are also kept so update can move the renderer back to them.
     * Defaults are phase 0, depth 2 and health 5.
     */
    public Actor3D(final int index, final boolean visible, final TimedNode model, final CameraTarget renderer, final int startX, final int startY, final int startZ) {
        super();
        this.phase = 0;
        this.depth = 2;
        this.health = 5;
        this.transform = new Camera3();
        this.position = new Vec3();
        this.vector = new Vector3D();
        this.affine = new AffineTrans();
        this.active = false;
        this.enabled = true;
        this.model = model;
        this.renderer = renderer;
        this.index = index;
        this.visible = visible;
        if (this.renderer != null) {
            this.renderer.setPosition(startX, startY, startZ);
            this.renderer.setOffset(0, 0, 0);
        }
        this.transform.reset();
        final Camera3 transform = this.transform;
        final float n = startX;
        transform.m03 = n;
        transform.m13 = startY;
        transform.m23 = startZ;
        this.startX = startX;
        this.startY = startY;
        this.startZ = startZ;
    }
    
    public void update() {
        if (this.model != null) {
            this.model.reset();
        }
        if (this.renderer != null) {
            this.renderer.setPosition(this.startX, this.startY, this.startZ);
        }
        // The transform is rebuilt from the renderer on every call. The model then holds this same
        // Camera3 object, not a copy, so later writes to transform show on the model too.
        this.transform.reset();
        if (this.renderer != null) {
            this.transform.set(this.renderer.getTransform(this.affine));
        }
        if (this.model != null) {
            this.model.transform = this.transform;
        }
        // Once the actor is active or disabled, it is forced to phase 5 and its model is hidden.
        // Because active latches to true, this branch runs again on every later update. Phase 5 is
        // not the phase 4 that isDead tests.
        if (this.active || !this.enabled) {
            final Actor3D actor3D = this;
            actor3D.phase = 5;
            actor3D.model.setActive(false);
            this.active = true;
        }
        if (this.effect != null) {
            this.effect.reset();
        }
        // A pending behavior replaces the current one but is never cleared, so it is reinstalled
        // on each update before the reset.
        if (this.pendingBehavior != null) {
            this.behavior = this.pendingBehavior;
        }
        if (this.behavior != null) {
            this.behavior.reset();
        }
    }
    
    public void release() {
        this.model = null;
        this.renderer = null;
        this.listener = null;
        this.behavior = null;
        if (this.effect != null) {
            this.effect.clear();
        }
        this.effect = null;
        this.transform = null;
        this.affine = null;
        this.position = null;
        this.vector = null;
    }
    
    /**
     * Forwards to the same model setActive call that update uses to hide a disabled actor.
     */
    public void setModelVisible(final boolean active) {
        this.model.setActive(active);
    }
    
    public final void setListener(final BattleStage listener) {
        this.listener = listener;
    }
    
    public final void setEffect(final MotionGroup effect) {
        this.effect = effect;
    }
    
    /**
     * Places the particle system in slot 0 of the model.
     */
    public final void dispatchEvent(final ParticleSystem particleSystem, final int n) {
        this.model.setSlot(particleSystem, 0);
    }
    
    public final int getIndex() {
        return this.index;
    }
    
    public final boolean isVisible() {
        return this.visible;
    }
    
    /**
     * Refreshes the cached Vec3 from the model, then casts each float to int into the caller's
     * vector, which is returned. The cast truncates toward zero, so 12.9 gives 12 and -3.7 gives
     * -3.
     */
    public Vector3D getPosition(final Vector3D vector3D) {
        this.position = this.model.fillPosition(this.position);
        vector3D.x = (int)this.position.x;
        vector3D.y = (int)this.position.y;
        vector3D.z = (int)this.position.z;
        return vector3D;
    }
    
    public final boolean isDead() {
        return this.phase == 4;
    }
    
    public abstract void onTick(final long p0);
    
    public abstract boolean onHit(final int p0, final int p1, final int p2);
    
    public void render(final CameraBase cameraBase, final Graphics3D graphics3D, final Effect3D effect3D) {
        this.renderer.render(cameraBase, graphics3D, effect3D);
    }
    
    /**
     * Multiplies the vector by the transpose of the affine's 3x3 part, as column dot products,
     * then negates each result. Entries are fixed point with 4096 as 1.0, so each product is
     * shifted right by 12. The translation column is not applied. Example: x=4096, m00=4096 and
     * the other terms 0 give n=4096, so x becomes -4096.
     */
    protected static Vector3D transformVector(final AffineTrans affineTrans, final Vector3D vector3D) {
        final long n = (vector3D.x * affineTrans.m00 >> 12) + (vector3D.y * affineTrans.m10 >> 12) + (vector3D.z * affineTrans.m20 >> 12);
        final long n2 = (vector3D.x * affineTrans.m01 >> 12) + (vector3D.y * affineTrans.m11 >> 12) + (vector3D.z * affineTrans.m21 >> 12);
        final long n3 = (vector3D.x * affineTrans.m02 >> 12) + (vector3D.y * affineTrans.m12 >> 12) + (vector3D.z * affineTrans.m22 >> 12);
        vector3D.x = -(int)n;
        vector3D.y = -(int)n2;
        vector3D.z = -(int)n3;
        return vector3D;
    }

    /**
     * Returns the same value as getIndex.
     */
    public final int getType() {
        return this.getIndex();
    }
}
