/*
 * Drives a fixed pool of particles kept in the model's vertex and colour arrays, with its own
 * parallel velocity array. The emit calls write a particle at the owner node's position into a
 * ring slot that wraps. update advances all particles in fixed time steps while x and z velocities
 * decay and colours climb toward the end value, and render hands the model to the scene manager on
 * each call. reset clears the pool, and release drops every reference, so the object cannot be
 * used afterwards.
 */
import java.util.Random;

public final class ParticleEffect {
	private int[] velocity;
	private int pos;
	private int startColor;
	private int endColor;
	private BaseEffect model;
	private SceneNode owner;
	private int lastUpdateTime;

	public ParticleEffect(int maxCount, int iStartColor, int iEndColor, Task texture, int count, int overlap, int speed, int transformType, SceneNode node, byte owner) {
		this.owner = node;
		this.pos = 0;

		// Three ints per particle, indexed in step with the model's vertex array.
		velocity = new int[maxCount * 3];

		this.startColor = iStartColor;
		endColor = iEndColor;

		model = BaseEffect.create(count, overlap, speed, transformType, 100, maxCount, owner);
		model.setSlot(2);
		model.attach(texture);

		reset();
	}

	public final void emit(boolean drift) {
		addParticle(0, 0, false, drift);
	}

	public final void emitAt(int x, int z, boolean drift) {
		addParticle(x, z, true, drift);
	}

	private void addParticle(int nearX, int nearZ, boolean spread, boolean drift) {
		// when spreading, offsets that are too small emit nothing
		if (spread && Math.abs(nearX) < 20 && Math.abs(nearZ) < 20) {
			return;
		}

		// pos indexes the x coordinate of the slot being written and its colour sits at pos / 3;
		// for example, pos 6 writes colour 2.
		int[] vertices = ((PrimitiveRenderer) model).getIndices();
		int[] colors = ((PrimitiveRenderer) model).getColors();

		vertices[pos] = owner.getWorldTx();
		vertices[pos + 1] = owner.getTransformY();
		vertices[pos + 2] = owner.getTransformZ();

		colors[pos / 3] = startColor;

		// The y velocity is never set here, so each particle keeps the 5 to 14 value from reset.
		// Since update never decays y, particles move in y at a constant rate.
		if (drift) {
			velocity[pos] = 0;
			velocity[pos + 2] = 0;
		} else {
			// Velocity points away from the offset; for example, emitAt(30, -40) gives x velocity
			// -30 and z velocity 40.
			velocity[pos] = -nearX;
			velocity[pos + 2] = -nearZ;
		}

		pos += 3;
		// Once the pool is full, wrapping overwrites the oldest particle.
		if (pos >= vertices.length) {
			pos = 0;
		}
	}

	public final void render() {
		Game.sceneManager.attach(model);
	}

	public final void update(long nanosDelta) {
		// the simulation advances in fixed steps of 80
		for (lastUpdateTime = (int)(lastUpdateTime + nanosDelta); lastUpdateTime >= 80; lastUpdateTime -= 80) {
			int[] vertices = ((PrimitiveRenderer) model).getIndices();
			int[] colors = ((PrimitiveRenderer) model).getColors();

			for (int i = 0; i < vertices.length; i += 3) {
				vertices[i] += velocity[i];
				vertices[i + 1] += velocity[i + 1];
				vertices[i + 2] += velocity[i + 2];

				// Each step multiplies x and z velocity by 8/10 using integer division, for
				// example 50 becomes 40 and then 32. Small values fall to 0: 4, 3, 2, 1, 0.
				velocity[i] = (velocity[i] << 3) / 10;
				velocity[i + 2] = (velocity[i + 2] << 3) / 10;
			}

			for (int i = 0; i < colors.length; i++) {
				// Colours rise by 8 per step until they reach endColor, and they can pass it by up
				// to 7.
				if (colors[i] < endColor) {
					colors[i] += 8;
				}
			}

		}

	}

	public final void reset() {
		int[] vertices = ((PrimitiveRenderer) model).getIndices();
		int[] colors = ((PrimitiveRenderer) model).getColors();

		for (int i = 0; i < vertices.length; i += 3) {
			vertices[i + 2] = 2147483645;
			vertices[i + 1] = 2147483645;
			vertices[i] = 2147483645;
		}

		Random s = new Random();
		for (int i = 0; i < velocity.length; i++) {
			// Every axis starts with a velocity of 5 to 14.
			velocity[i] = s.nextInt(10) + 5;
		}
		for (int i = 0; i < colors.length; i++) {
			colors[i] = 0;
		}
		// Leftover time is dropped, so the next update starts a fresh 80-unit step.
		lastUpdateTime = 0;
	}

	public final void release() {
		velocity = null;
		model.dispose();
		model = null;
		owner = null;
	}
}
