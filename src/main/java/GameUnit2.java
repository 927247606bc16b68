/**
 * A destructible scene unit built from a body group holding the left part and a nested
 * bodyTransform group with the right and centre parts. It also has an optional turretPart that
 * replaces the body once destroyed, a weapon slot and a damage source. hitTimer counts remaining
 * hits: setLives adds a signed delta and, on reaching zero or below, swaps in the turret part or
 * signals the body, resets the weapon slot, and bumps the score table and GameConfig.levelIndex.
 * setLevel is the per-step update: it detaches a spent unit, drives the weapon slot and damage
 * source, and recomputes the rectangular hit box that checkHit tests. spawn reuses the unit at a
 * new pose, and update disposes it.
 */
public final class GameUnit2 implements Actor
{
    private Widget2 leftPart;
    private Widget2 rightPart;
    private Widget2 centerPart;
    private Widget2 turretPart;
    private SceneGroup body;
    private SceneGroup bodyTransform;
    private int hitTimer;
    private int baseHitTimer;
    private int baseRange;
    private int rangeY;
    private int rangeX;
    private Listener listenerHolder;
    private Animatable weaponSlot;
    private Behavior damageSource;
    private int[] scoreTable;
    private int scoreIndex;
    private long lifetime;
    
    /**
     * The pose is applied to the body, and also to the turret part and weapon node; the turret
     * part is posed but given no parent. Two ShadowCasters are registered with input2, one for the
     * centre part and one for bodyTransform with a (0,4096,0) vector. hitTimer is copied to
     * baseHitTimer so spawn can restore it.
     */
    public GameUnit2(final Widget2 leftPart, final Widget2 rightPart, final Widget2 centerPart, final Widget2 turretPart, final Input2 input2, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int hitTimer, final int baseRange, final Animatable weaponSlot, final Behavior damageSource, final int[] scoreTable, final int scoreIndex, final long lifetime) {
        this.bodyTransform = new SceneGroup();
        (this.body = new SceneGroup()).addChild(this.bodyTransform);
        this.body.setTranslation(n, n2, n3);
        this.body.setRotation(n4, n5, n6);
        this.leftPart = leftPart;
        this.leftPart.onTimer(0);
        this.body.addChild(leftPart);
        (this.rightPart = rightPart).onTimer(0);
        this.bodyTransform.addChild(rightPart);
        (this.centerPart = centerPart).onTimer(0);
        this.bodyTransform.addChild(centerPart);
        input2.add(new ShadowCaster(RaceController.getPlayerState(), centerPart));
        input2.add(new ShadowCaster(RaceController.getPlayerState(), this.bodyTransform, new Vector3D3(0, 4096, 0)));
        if (turretPart != null) {
            (this.turretPart = turretPart).setTranslation(n, n2, n3);
            this.turretPart.setRotation(n4, n5, n6);
            this.turretPart.onTimer(0);
        }
        this.hitTimer = hitTimer;
        this.baseHitTimer = hitTimer;
        this.baseRange = baseRange;
        this.weaponSlot = weaponSlot;
        weaponSlot.getNode().setTranslation(n, n2, n3);
        this.damageSource = damageSource;
        this.scoreTable = scoreTable;
        this.scoreIndex = scoreIndex;
        this.lifetime = lifetime;
    }
    
    /**
     * Returns at once when hitTimer is already at or below zero, so destruction runs at most once
     * per spawn. Example: hitTimer 2 with n=-3 becomes -1 and destruction runs; any later call
     * returns immediately.
     */
    public final void setLives(final int n) {
        if (this.hitTimer <= 0) {
            return;
        }
        if ((this.hitTimer += n) <= 0) {
            final SceneGroup parent;
            // The turret swap or the body signal only happens when the body has a parent.
            if ((parent = this.body.getParent()) != null) {
                if (this.turretPart != null) {
                    parent.removeChild(this.body);
                    parent.addChild(this.turretPart);
                    this.turretPart.onSignal((byte)1);
                }
                else {
                    this.body.onSignal((byte)1);
                }
            }
            // The weapon node is moved to the body's current translation before it is reset.
            if (this.weaponSlot != null) {
                this.weaponSlot.getNode().setTranslation(this.body.getTranslationX(), this.body.getTranslationY(), this.body.getTranslationZ());
                this.weaponSlot.reset();
            }
            if (this.scoreTable != null) {
                final int[] scoreTable = this.scoreTable;
                final int scoreIndex = this.scoreIndex;
                ++scoreTable[scoreIndex];
            }
            GameConfig.levelIndex++;
        }
    }
    
    /**
     * Reads from the turret part once the unit is destroyed, otherwise from the body. getSpeed and
     * getScore follow the same rule for Y and Z.
     */
    public final int getLives() {
        if (this.turretPart != null && this.hitTimer <= 0) {
            return this.turretPart.getScaleX();
        }
        return this.body.getScaleX();
    }
    
    public final int getSpeed() {
        if (this.turretPart != null && this.hitTimer <= 0) {
            return this.turretPart.getScaleY();
        }
        return this.body.getScaleY();
    }
    
    public final int getScore() {
        if (this.turretPart != null && this.hitTimer <= 0) {
            return this.turretPart.getScaleZ();
        }
        return this.body.getScaleZ();
    }
    
    public final Widget2 getRenderer() {
        return this.body;
    }
    
    public final int getLevel() {
        return this.hitTimer;
    }
    
    /**
     * True only after destruction, once the weapon slot is inactive and the damage source reports
     * not finished.
     */
    public final boolean isActive() {
        return this.hitTimer <= 0 && (this.weaponSlot == null || !this.weaponSlot.isActive()) && (this.damageSource == null || !this.damageSource.isFinished());
    }
    
    public final void attach(final Listener listenerHolder) {
        this.listenerHolder = listenerHolder;
    }
    
    /**
     * Sets hitTimer directly, without the destruction steps that setLives runs.
     */
    public final void setSpeed(final int hitTimer) {
        this.hitTimer = hitTimer;
    }
    
    /**
     * When isActive, the unit removes itself from the listener holder and detaches its body, so
     * attach must have been called first.
     */
    public final void setLevel(final int n) {
        if (this.isActive()) {
            this.listenerHolder.remove(this);
            if (this.body.getParent() != null) {
                this.body.getParent().removeChild(this.body);
            }
        }
        if (this.weaponSlot != null && this.weaponSlot.isActive()) {
            this.weaponSlot.setPriority(n);
        }
        if (this.damageSource != null) {
            // While the unit is alive, the centre part is passed to addShot on every call, before
            // the damage source is updated with n.
            if (this.hitTimer > 0) {
                this.damageSource.addShot(this.centerPart);
            }
            this.damageSource.update(n);
        }
        // Narrow the hit range along the axis with the larger offset from the viewer
        final int dx = this.body.getScaleX() - RaceController.getViewX();
        final int dz = this.body.getScaleZ() - RaceController.getViewZ();
        final int absX = dx < 0 ? -dx : dx;
        final int absZ;
        if ((absZ = dz < 0 ? -dz : dz) > absX) {
            // The range along the dominant axis shrinks by distance times (getScaleY - 700) in
            // 4096ths; the >>12<<12>>12 chain comes out as a single >>12. Example: absZ 8192 and
            // scaleY 1724 give 8192*1024>>12 = 2048, so rangeY is baseRange-2048 and rangeX stays
            // at baseRange. Equal offsets take the X branch.
            this.rangeY = this.baseRange - (absZ * (this.body.getScaleY() - 700) >> 12 << 12 >> 12);
            this.rangeX = this.baseRange;
            return;
        }
        this.rangeX = this.baseRange - (absX * (this.body.getScaleY() - 700) >> 12 << 12 >> 12);
        this.rangeY = this.baseRange;
    }
    
    /**
     * Returns null when there is no weapon slot.
     */
    public final Widget2 getCollider() {
        if (this.weaponSlot != null) {
            return this.weaponSlot.getNode();
        }
        return null;
    }
    
    public final Behavior getModel() {
        return this.damageSource;
    }
    
    /**
     * Re-poses the unit, registers fresh ShadowCasters, restores hitTimer and resets the damage
     * source. It detaches the body, weapon node and turret part from any parent but re-adds none
     * of them, so the caller must insert the body again.
     */
    public final void spawn(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final Input2 input2, final long lifetime) {
        this.body.setTranslation(n, n2, n3);
        this.body.setRotation(n4, n5, n6);
        this.body.onTimer(0);
        if (this.turretPart != null) {
            this.turretPart.setTranslation(n, n2, n3);
            this.turretPart.setRotation(n4, n5, n6);
            this.turretPart.onTimer(0);
        }
        input2.add(new ShadowCaster(RaceController.getPlayerState(), this.centerPart));
        input2.add(new ShadowCaster(RaceController.getPlayerState(), this.bodyTransform, new Vector3D3(0, 4096, 0)));
        if (this.weaponSlot != null) {
            this.weaponSlot.getNode().setTranslation(n, n2, n3);
        }
        this.hitTimer = this.baseHitTimer;
        if (this.body.getParent() != null) {
            this.body.getParent().removeChild(this.body);
        }
        if (this.weaponSlot != null && this.weaponSlot.getNode().getParent() != null) {
            this.weaponSlot.getNode().getParent().removeChild(this.weaponSlot.getNode());
        }
        if (this.turretPart != null && this.turretPart.getParent() != null) {
            this.turretPart.getParent().removeChild(this.turretPart);
        }
        this.lifetime = lifetime;
        if (this.damageSource != null) {
            this.damageSource.reset();
        }
    }
    
    /**
     * True while lifetime lies in the window from the track offset up to, but not including, the
     * track offset plus the segment count. Example: offset 10 with 5 segments gives lifetimes 10
     * through 14.
     */
    public final boolean isDead() {
        return this.lifetime >= RaceController.getTrackOffset() && this.lifetime < RaceController.getTrackOffset() + RaceController.segments.length;
    }
    
    /**
     * Always false after destruction. Otherwise the point, shifted by RaceController.offsetX and
     * offsetY, must lie within plus or minus rangeX on x and plus or minus rangeY on z of the
     * body, bounds inclusive. Both ranges stay 0 until the first setLevel.
     */
    public final boolean checkHit(final long n, final long n2) {
        if (this.hitTimer <= 0) {
            return false;
        }
        final int dx = (int)(n + RaceController.offsetX - this.body.getScaleX());
        final int dz = (int)(n2 + RaceController.offsetY - this.body.getScaleZ());
        return dx <= this.rangeX && dx >= -this.rangeX && dz <= this.rangeY && dz >= -this.rangeY;
    }
    
    public final int getTimer() {
        return this.scoreIndex;
    }
    
    /**
     * Must be the last call: it disposes every part, clears the listener holder, starts the weapon
     * slot, releases the damage source and nulls all references.
     */
    public final void update() {
        if (this.leftPart != null) {
            this.leftPart.dispose();
        }
        this.leftPart = null;
        if (this.rightPart != null) {
            this.rightPart.dispose();
        }
        this.rightPart = null;
        if (this.centerPart != null) {
            this.centerPart.dispose();
        }
        this.centerPart = null;
        if (this.turretPart != null) {
            this.turretPart.dispose();
        }
        this.turretPart = null;
        if (this.body != null) {
            this.body.dispose();
        }
        this.body = null;
        if (this.bodyTransform != null) {
            this.bodyTransform.dispose();
        }
        this.bodyTransform = null;
        if (this.listenerHolder != null) {
            this.listenerHolder.clear();
        }
        this.listenerHolder = null;
        if (this.weaponSlot != null) {
            this.weaponSlot.start();
        }
        this.weaponSlot = null;
        if (this.damageSource != null) {
            this.damageSource.release();
        }
        this.damageSource = null;
        this.scoreTable = null;
    }
}
