/*
 * Scene node that draws a MascotCapsule figure posed from action 0 of an action table at the
 * current frame index, which update advances and can loop. render and update each do their own
 * work and then pass on to the parent node. All instances share one static AffineTrans as scratch
 * space for the camera-space transform.
 */
import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;

public class Actor5 extends CameraTarget {
	protected Figure figure;
	protected ActionTable actionTable;
	protected int frameIndex = 0;
	protected boolean playing = false;
	protected boolean looping = false;
	protected int animSpeed;
	protected int loopStart;
	protected static AffineTrans sharedTransform;
	protected int cullRadius;

	public Actor5(Figure figure, ActionTable actionTable, int cullRadius) {
		this.figure = figure;
		this.actionTable = actionTable;
		this.cullRadius = cullRadius;
		if(sharedTransform == null) {
			sharedTransform = new AffineTrans();
		}
		// The shared matrix is reset on every construction, but render overwrites it with mul
		// before use, so its contents are valid only within one render call.
		sharedTransform.setIdentity();
		this.animSpeed = 900;
		this.loopStart = 0;
	}

	public void render(CameraBase camera, Graphics3D graphics, Effect3D effect) {
		if (actionTable != null && frameIndex < actionTable.getNumFrames(0)) {
			figure.setPosture(actionTable, 0, frameIndex);
		}
		sharedTransform.mul(camera.view, transform);
		camera.layout.setAffineTrans(sharedTransform);
		// Culling tests the camera-space translation against cullRadius; a culled figure is
		// skipped, but the parent still renders.
		if(camera.isVisible(sharedTransform.m03, sharedTransform.m13, sharedTransform.m23, cullRadius)) {
			graphics.renderFigure(figure, 0, 0, camera.layout, effect);
		}

		this.parent.render(camera, graphics, effect);
	}

	public final void moveForward(int distance) {
		// Moves along the transform's third column, taking 4096 as 1.0; with m22 = 4096 and a
		// distance of 100, the Z step is 100.
		this.translate(transform.m02 * distance >> 12, transform.m12 * distance >> 12, transform.m22 * distance >> 12);
	}

	public final void resetSpeed(int speed) {
		this.animSpeed = speed;
	}

	public void update(long elapsed) {
		if(this.playing && actionTable != null) {
			// frameIndex grows by elapsed times animSpeed; with animSpeed 900 and elapsed 2 it
			// gains 1800. Without looping it keeps growing, and render stops posing the figure
			// once the index passes the frame count.
			this.frameIndex = (int)((long)frameIndex + elapsed * (long)this.animSpeed);
			if(this.looping && this.frameIndex >= actionTable.getNumFrames(0)) {
				this.frameIndex = this.loopStart;
			}
		}

		this.parent.update(elapsed);
	}

	public final void play() {
		this.playing = true;
	}

	public final void enableLoop(int startFrame) {
		this.looping = true;
		// The start frame is stored shifted left by 16, so frame 2 becomes 131072.
		this.loopStart = startFrame << 16;
	}

	public final void rewind() {
		this.frameIndex = 0;
	}

	public final boolean isFinished() {
		return this.actionTable != null && frameIndex >= actionTable.getNumFrames(0) ? true : false;
	}

	// The callers name these members differently; each one is the member it calls.
	public final void prepare() { play(); }
	public final void start() { play(); }
	public final void reset() { rewind(); }
	public final void setActions(int startFrame) { enableLoop(startFrame); }
	public final void setDuration(int speed) { resetSpeed(speed); }
}
