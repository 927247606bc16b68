public final class CameraFollow implements Attachable {
    private SceneNode baseBone;
    private SceneNode rootBone;
    private SceneNode tipBone;
    private static Vector3D2 tmpMatrixA;
    private static Vector3D2 tmpMatrixB;
    private static Vector3D2 tmpMatrixC;
    private Vector3D2 targetPose;
    private boolean enabled;
    private int step;

    public CameraFollow(SceneNode baseBone, SceneNode tipBone) {
        this(baseBone, tipBone, null);
    }

    private CameraFollow(SceneNode baseBone, SceneNode tipBone, Vector3D2 targetPose) {
        this.baseBone = baseBone;
        this.tipBone = tipBone;
        this.enabled = true;
        this.targetPose = null;

        // Shared temp matrices for all instances
        if (tmpMatrixA == null) tmpMatrixA = new Vector3D2();

        if (tmpMatrixB == null) tmpMatrixB = new Vector3D2();

        if (tmpMatrixC == null) tmpMatrixC = new Vector3D2();

        if (baseBone != null) {
            rootBone = baseBone;
            while (rootBone.getOwner() != null) rootBone = rootBone.getOwner();
        }

        // Find the top of the tip's hierarchy; a root shared with the base is not kept
        SceneNode actualRoot = tipBone;
        while (actualRoot.getOwner() != null) actualRoot = actualRoot.getOwner();

        if (actualRoot == rootBone) rootBone = null;

        this.step = 0;
    }

 // Aligns tipBone with baseBone.
    public final void alignTip() {
        final int targetX = this.baseBone.getWorldTx()
                - this.baseBone.getTransformW() * 10 / 57 - this.tipBone.getWorldTx();
        final int targetY = this.baseBone.getTransformY()
                - this.baseBone.getTransformV() * 10 / 57 + 20 - this.tipBone.getTransformY();
        final int targetZ = this.baseBone.getTransformZ()
                - this.baseBone.getTransformU() * 10 / 57 - this.tipBone.getTransformZ();

        this.tipBone.translate(
                targetX,
                targetY,
                targetZ
        );
    }

 // Smoothly interpolates tipBone towards baseBone.
    public final void alignTipSmooth() {
        final int targetX = this.baseBone.getWorldTx()
                - this.baseBone.getTransformW() * 10 / 57 - this.tipBone.getWorldTx();
        final int targetY = this.baseBone.getTransformY()
                - this.baseBone.getTransformV() * 10 / 57 + 20 - this.tipBone.getTransformY();
        final int targetZ = this.baseBone.getTransformZ()
                - this.baseBone.getTransformU() * 10 / 57 - this.tipBone.getTransformZ();

        this.tipBone.translate(
                targetX * 10 / 25,
                targetY * 10 / 25,
                targetZ * 10 / 25
        );
    }

    // Orients tipBone so that it faces baseBone
    public final void refresh() {
        if (!this.enabled || this.baseBone == null) return;
        if (this.rootBone != null) this.rootBone.refresh(false);

        // Base bone position
        tmpMatrixA = this.baseBone.transformInverse(tmpMatrixA);

        // Bring it into the space of the tip's owner; a tip without one is placed in world space
        final SceneNode tipOwner = this.tipBone.getOwner();
        if (tipOwner != null) {
            tmpMatrixA = tipOwner.getWorldTransform().inverseTransform(tmpMatrixA);
        }

        // Facing direction from the tip towards the base
        tmpMatrixB = this.tipBone.transformPoint(tmpMatrixB);
        tmpMatrixB.subtract(tmpMatrixA);
        tmpMatrixB.normalize();

        // Up vector
        if (this.targetPose != null) {
            tmpMatrixC.copy(this.targetPose);
        } else {
            tmpMatrixC.set(0, 4096, 0);
        }

        tmpMatrixA = tmpMatrixC.cross(tmpMatrixB, tmpMatrixA);
        tmpMatrixA.normalize();

        // Make the remaining axis orthogonal to the other two
        if (this.targetPose != null) {
            tmpMatrixB = tmpMatrixA.cross(tmpMatrixC, tmpMatrixB);
        } else {
            tmpMatrixC = tmpMatrixB.cross(tmpMatrixA, tmpMatrixC);
        }

        this.tipBone.setOrientation(tmpMatrixA, tmpMatrixC, tmpMatrixB);
    }

    public final boolean needsUpdate() {
        return this.enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
