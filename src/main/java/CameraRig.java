/**
 * Moves an owner node after a target node and turns the owner so its axes face the target. A dirty
 * flag means that, while locked, the orientation is recomputed only after a move. updateCamera
 * eases the owner part of the way toward a point offset from the target on each call,
 * stepTowardTarget takes bounded steps and reports arrival, and applyCamera rebuilds the owner's
 * axes from the direction between the two. The three static scratch vectors are shared by every
 * rig and are replaced by whatever the vector methods return.
 */
public final class CameraRig implements Emitter {
    private SceneNode2 target;
    private SceneNode2 anchor;
    private SceneNode2 owner;
    private boolean locked;
    private boolean dirty;
    private boolean active;
    private static Vector3D3 scratchVectorA;
    private static Vector3D3 scratchVectorB;
    private static Vector3D3 scratchVectorC;
    private Vector3D3 offset;
    private int state;

    public CameraRig(final SceneNode2 sourceNode, final SceneNode2 targetNode) {
        this(sourceNode, targetNode, null);
    }

    private CameraRig(final SceneNode2 sourceNode, final SceneNode2 targetNode, final Vector3D3 vector) {
        this.target = sourceNode;
        this.owner = targetNode;
        this.active = true;
        this.offset = null;
        if (CameraRig.scratchVectorA == null) {
            CameraRig.scratchVectorA = new Vector3D3();
        }
        if (CameraRig.scratchVectorB == null) {
            CameraRig.scratchVectorB = new Vector3D3();
        }
        if (CameraRig.scratchVectorC == null) {
            CameraRig.scratchVectorC = new Vector3D3();
        }
        // anchor ends as the root of the target's owner chain. It is cleared when the owner shares
        // that root, so applyCamera only refreshes a root that belongs to a different hierarchy.
        if (sourceNode != null) {
            this.anchor = sourceNode;
            while (this.anchor.getOwner() != null) {
                this.anchor = this.anchor.getOwner();
            }
        }
        SceneNode2 sceneNode2 = targetNode;
        while (sceneNode2.getOwner() != null) {
            sceneNode2 = sceneNode2.getOwner();
        }
        if (sceneNode2 == this.anchor) {
            this.anchor = null;
        }
        this.state = 0;
        this.dirty = true;
    }

    public final void setLocked(final boolean locked) {
        this.locked = locked;
    }

    public final void updateCamera() {
        this.dirty = true;
        // The goal lies a sixth of the target's world forward axis (4096 long) behind it, about 683,
        // and 380 above. Each call covers a third of the gap, so the owner closes in smoothly.
        // Example: target x 600, forward x 720 and owner x 0 give dx 480 and a move of 160.
        final int dx = this.target.getWorldTx() - this.target.getWorldR02() / 6 - this.owner.getTx();
        final int dy = this.target.getWorldTy() - this.target.getWorldR12() / 6 + 380 - this.owner.getTy();
        final int dz = this.target.getWorldTz() - this.target.getWorldR22() / 6 - this.owner.getTz();
        this.owner.translate(dx / 3, dy / 3, dz / 3);
    }

    public final boolean stepTowardTarget(final int i) {
        this.dirty = true;
        // The double minus adds the sixth of the forward axis, so this goal lies in front of the
        // target, on the opposite side from the one updateCamera uses.
        final int dx = this.target.getWorldTx() - -this.target.getWorldR02() / 6 - this.owner.getTx();
        final int dy = this.target.getWorldTy() - -this.target.getWorldR12() / 6 + 380 - this.owner.getTy();
        final int dz = this.target.getWorldTz() - -this.target.getWorldR22() / 6 - this.owner.getTz();
        // A divisor that would be 0 (a short frame) counts as 1, so the step covers the whole gap.
        // With i = 24, the x and z gaps are divided by 3 and the y gap by 12.
        final int dx2 = dx / FixedMath.max(1, i >> 3);
        final int dy2 = dy / FixedMath.max(1, i >> 1);
        final int dz2 = dz / FixedMath.max(1, i >> 3);
        // Moves only while some step is larger than 5 in magnitude. Once all three are within ±5,
        // the owner stays in place and true reports arrival.
        if (dx2 < -5 || dx2 > 5 || dy2 < -5 || dy2 > 5 || dz2 < -5 || dz2 > 5) {
            this.owner.translate(dx2, dy2, dz2);
            return false;
        }
        return true;
    }

    public final void setTarget(final SceneNode2 targetNode) {
        this.target = targetNode;
    }

    @Override
    public final void applyCamera() {
        // When locked, the orientation is recomputed only after updateCamera or stepTowardTarget
        // has set dirty.
        if (this.locked && !this.dirty) {
            return;
        }
        this.dirty = false;
        if (this.active) {
            if (this.target == null) {
                return;
            }
            if (this.anchor != null) {
                this.anchor.refresh(false);
            }
            // The target's world position is brought into the frame of the owner's parent (a root
            // owner's frame is the world) before it is compared with the owner's local position.
            CameraRig.scratchVectorA = this.target.getWorldTranslationInto(CameraRig.scratchVectorA);
            if (this.owner.getOwner() != null) {
                CameraRig.scratchVectorA = this.owner.getOwner().getWorldTransform().transformInverse(CameraRig.scratchVectorA);
            }
            final Vector3D3 subtract = this.owner.getTranslationInto(CameraRig.scratchVectorB);
            (CameraRig.scratchVectorB = subtract).x = subtract.x - CameraRig.scratchVectorA.x;
            subtract.y -= CameraRig.scratchVectorA.y;
            subtract.z -= CameraRig.scratchVectorA.z;
            CameraRig.scratchVectorB.normalize(CameraRig.scratchVectorB);
            if (this.offset != null) {
                CameraRig.scratchVectorC.copyFrom(this.offset);
            }
            else {
                // (0,4096,0) is unit up in fixed point and is used when no offset is set.
                CameraRig.scratchVectorC.set(0, 4096, 0);
            }
            // Crossing up with the direction gives the side axis. The remaining axis is then
            // rebuilt as a cross of the other two, so all three are perpendicular before setAxes.
            final Vector3D3 cross = CameraRig.scratchVectorC.cross(CameraRig.scratchVectorB, CameraRig.scratchVectorA);
            CameraRig.scratchVectorA = cross;
            cross.normalize(cross);
            if (this.offset != null) {
                CameraRig.scratchVectorB = CameraRig.scratchVectorA.cross(CameraRig.scratchVectorC, CameraRig.scratchVectorB);
            }
            else {
                CameraRig.scratchVectorC = CameraRig.scratchVectorB.cross(CameraRig.scratchVectorA, CameraRig.scratchVectorC);
            }
            this.owner.setColumns(CameraRig.scratchVectorA, CameraRig.scratchVectorC, CameraRig.scratchVectorB);
        }
    }

    @Override
    public final boolean getActive() {
        return this.active;
    }

    @Override
    public final void setActive(final boolean active) {
        this.active = active;
    }
}
