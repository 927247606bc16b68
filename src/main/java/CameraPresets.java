import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * Static camera preset configuration methods for a CameraRig2.
 */
public final class CameraPresets {

    private boolean ready;

    static {
        new Vector3D();
    }

    public CameraPresets(BattleStage battlestage) {
        ready = false;
    }

    public final boolean isReady() {
        return ready;
    }

    /**
     * Points the camera at the stage's target, sets focus and offset and stops following.
     */
    public static void applyLookAt(CameraBase camera, BattleStage stage) {
        ((CameraRig2)camera).setTarget(stage.getWorld().target);
        ((CameraRig2)camera).setFocus(new Vector3D(0, 650, 0));
        ((CameraRig2)camera).setOffset(new Vector3D(0, 850, -1500));
        ((CameraRig2)camera).stopFollow();
    }

    /** Preset: offset along the positive z axis. */
    public static void applyCloseView(CameraBase camera) {
        ((CameraRig2)camera).setFocus(new Vector3D(0, 300, 0));
        ((CameraRig2)camera).setOffset(new Vector3D(0, 300, 3000));
    }

    /** Preset: offset along the positive x axis. */
    public static void applySideView(CameraBase camera) {
        ((CameraRig2)camera).setFocus(new Vector3D(0, 500, 0));
        ((CameraRig2)camera).setOffset(new Vector3D(3000, 500, 0));
    }

    /** Preset: offset along the negative x axis. */
    public static void applyOppositeView(CameraBase camera) {
        ((CameraRig2)camera).setFocus(new Vector3D(0, 500, 0));
        ((CameraRig2)camera).setOffset(new Vector3D(-3000, 500, 0));
    }
}
