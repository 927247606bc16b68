/*
 * A single textured primitive attached to a CameraTarget parent. render multiplies the camera view
 * by the node transform, sets the result on the camera layout and draws one primitive only when
 * camera.isVisible accepts the translated position and radius. Both render and update then pass
 * through to the parent, so parent must be set before either one runs.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

public final class TexturedSprite extends CameraTarget {
	private static AffineTrans tmpTransform = new AffineTrans();
	
	private Texture texture;
	private int[] attributes;
	private int[] indices;
	private int[] zeroArray = new int[1];
	private int blendFlags;
	private int radius;

	/**
	 * The attribute block holds width and height in [0] and [1] and the four edge values in [3] to
	 * [6]; the offset and source-size parameters are not stored.
	 */
	public TexturedSprite(Texture sourceTexture, int left, int top, int right, int bottom, int width, int height, int xOffset, int yOffset, int srcWidth, int srcHeight) {
		attributes = new int[8];
		attributes[0] = width;
		attributes[1] = height;
		attributes[2] = 0;
		attributes[3] = left;
		attributes[4] = top;
		attributes[5] = right;
		attributes[6] = bottom;
		attributes[7] = 0;

		indices = new int[3];
		indices[2] = 0;
		indices[1] = 0;
		indices[0] = 0;

		setPosition(0, 0, 0);

		texture = sourceTexture;
		blendFlags = 64;

		// The culling radius is the larger side, so a 32 by 16 sprite gets a radius of 32.
		radius = Math.max(width, height);
	}

	public final void render(CameraBase camera, Graphics3D renderer, Effect3D fx) {
		tmpTransform.mul(camera.view, transform);
		
		camera.layout.setAffineTrans(tmpTransform);
		
		// m03, m13 and m23 are the translation column, which is the sprite's position relative to
		// the camera.
		if (camera.isVisible(tmpTransform.m03, tmpTransform.m13, tmpTransform.m23, radius)) {
			renderer.renderPrimitives(texture, 0, 0, camera.layout, fx, 83886080 | blendFlags | 4096, 1, indices, zeroArray, attributes, zeroArray);
		}
		
		// The parent renders even when this primitive is culled.
		parent.render(camera, renderer, fx);
	}
	
	public final void update(long deltaTime) {
		parent.update(deltaTime);
	}
}
