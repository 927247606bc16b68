/*
 * Scene node that renders a particle system and, when a child node is set, also draws that child
 * at every live particle, turned along the particle's velocity. update steps the particles, and
 * both render and update then pass on to the parent.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

public class ParticleSystemNode extends CameraTarget {
	protected ParticleSystem particles;
	protected CameraTarget child;
	protected static Vector3D tempVector;

	public ParticleSystemNode(ParticleSystem particles, Figure figure, int cullRadius) {
		this.particles = particles;
		// tempVector is static and is replaced by each new instance; render uses it only as
		// scratch space within one call.
		tempVector = new Vector3D();
		this.child = null;
	}

	public final void clearState() {
		// particles is null afterwards, so render and update can no longer be used on this node.
		this.particles.release();
		this.particles = null;
		this.child = null;
		this.parent.clearState();
	}

	public void render(CameraBase camera, Graphics3D graphics, Effect3D effect) {
		this.particles.render(camera, graphics, effect);
		if(this.particles.active && this.child != null) {
			int hiddenCount = 0;

			for(int index = 0; index < this.particles.positions.length; ++index) {
				// 50000 marks a particle that is not alive
				if((int)this.particles.positions[index].x != 50000) {
					this.child.setPosition((int)this.particles.positions[index].x, (int)this.particles.positions[index].y, (int)this.particles.positions[index].z);
					tempVector.set((int)this.particles.velocities[index].x, (int)this.particles.velocities[index].y, (int)this.particles.velocities[index].z);
					// The velocity is normalized before lookAt, so the child faces along the
					// particle's direction of travel.
					tempVector.unit();
					this.child.lookAt(tempVector.x, tempVector.y, tempVector.z);
					this.child.render(camera, graphics, effect);
				} else {
					++hiddenCount;
				}
			}

			// When every slot is not alive, counted against lifetimes.length, the system switches
			// itself off, which also stops the child from being drawn on later frames.
			if(hiddenCount >= this.particles.lifetimes.length) {
				this.particles.active = false;
			}
		}

		this.parent.render(camera, graphics, effect);
	}

	public void update(long elapsed) {
		this.particles.update(elapsed);
		this.parent.update(elapsed);
	}
}
