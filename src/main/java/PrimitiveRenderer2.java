/*
 * A camera target that draws nothing of its own. render loads the camera's view matrix into the
 * camera's layout and issues one renderPrimitives call with no vertex data, and update is empty.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;

public final class PrimitiveRenderer2 extends CameraTarget
{
    private int[] faceIndices;
    private int[] lineIndices;
    private static int[] emptyIndices;
    
    static {
        // One shared single-element array, passed for both index arguments of renderPrimitives.
        PrimitiveRenderer2.emptyIndices = new int[1];
    }
    
    public final void clearState() {
        faceIndices = null;
        lineIndices = null;
    }
    
    public PrimitiveRenderer2() {
    }
    
    public final void render(final CameraBase cameraBase, final Graphics3D graphics3D, final Effect3D effect3D) {
        cameraBase.layout.setAffineTrans(cameraBase.view);
        graphics3D.renderPrimitives(null, 0, 0, cameraBase.layout, effect3D, 83890240, 35, null, PrimitiveRenderer2.emptyIndices, null, PrimitiveRenderer2.emptyIndices);
    }
    
    public final void update(final long n) {
    }
}
