/*
 * Draws a single textured primitive with the MascotCapsule Graphics3D API at a position built from
 * a matrix translation plus a scaled offset. updateOffset sets that position and should be called
 * before render; render flushes pending drawing, loads the camera's view into its layout and then
 * draws with the texture fetched in the constructor.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

public final class ModelRenderer {
    private static int[] modelFlags = new int[1];

    private static Texture texture = null;
    private int[] translation;
    private static int[] transformParams = {1500, 1500, 0, 0, 0, 29, 29, 0};

    public ModelRenderer() {
        try {
            // The texture field is static, so each new renderer reloads it for every instance; if
            // loading fails, the previous value is kept.
            this.texture = GameAssets.getTexture(4);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.translation = new int[3];
    }

    public final void updateOffset(AffineTrans matrix, Vector3D offset) {
        // Each axis adds five times the offset to the matrix translation, e.g. m03 = 100 and
        // offset.x = 4 give 120.
        this.translation[0] = matrix.m03 + offset.x * 5;
        this.translation[1] = matrix.m13 + offset.y * 5;
        this.translation[2] = matrix.m23 + offset.z * 5;
    }

    public final void render(CameraBase camera, Graphics3D graphics, Effect3D effect) {
        graphics.flush();
        camera.layout.setAffineTrans(camera.view);
        graphics.renderPrimitives(this.texture, 0, 0, camera.layout, effect, 83890240, 1, this.translation, modelFlags, transformParams, modelFlags);
    }
}
