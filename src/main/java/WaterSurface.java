/**
 * Fading trail of textured quads dropped at the camera position while it moves.
 */
public final class WaterSurface {

	/** Scale applied to the speed value when computing the spread step. */
	private int waveCount = 10;

	/** Quad vertex data: x,y,z for 4 corners per quad (12 ints per quad). */
	private int[] waveVertices;

	/** Per-quad colour values (8 per quad, 15 quads). */
	private int[] stripColors;

	/** Quad age counters (incremented each frame). */
	private int[] waveHeights;

	/** Trail mesh. */
	private Mesh waterTexture;

	/** Next insertion index in the quad list. */
	private int nextWaveSlot;

	/* Shared work vectors */
	private static Vector3D3 renderMatrixA;
	/**
	 * Shared by all instances and created by the first constructor call. update overwrites them,
	 * so two instances must not update at the same time.
	 */
	private static Vector3D3 renderMatrixB;
	private static Vector3D3 renderOffset;

	/** Constructs the trail, loading the "terrain" resource as the mesh texture. */
	public WaterSurface() {
		waterTexture = Mesh.create(15, (byte) 2);
		int textureId;
		if ((textureId = Resources.findIndex(Paths.basePath + "terrain")) != -1) {
			waterTexture.setTexture(Resources.load(textureId));
		}
		waterTexture.setMode(2);

		// 15 quads x 8 colour values = 120 ints
		stripColors = new int[15 * 8];
		for (int i = 0; i < stripColors.length; i += 8) {
			stripColors[i + 0] = 0xe0;
			stripColors[i + 1] = 0xe0;
			stripColors[i + 2] = 0xff;
			stripColors[i + 3] = 0xe0;
			stripColors[i + 4] = 0xff;
			stripColors[i + 5] = 0xff;
			stripColors[i + 6] = 0xe0;
			stripColors[i + 7] = 0xff;
		}

		// 15 quads x 4 vertices x (x,y,z) = 180 ints
		waveVertices = new int[180];

		waveHeights = new int[15];

		if (renderMatrixA == null) {
			renderMatrixA = new Vector3D3();
			renderMatrixB = new Vector3D3();
			renderOffset = new Vector3D3();
		}
	}

	public final void release() {
		waterTexture.release();
		waterTexture = null;
	}

	/**
	 * Updates the trail: widens and fades existing quads and drops a new one
	 * when the speed is high enough.
	 *
	 * @param cam      the current camera
	 * @param animTime speed value (controls spread speed and quad size)
	 */
	public final void update(Camera cam, float animTime) {
		renderMatrixA = cam.getVelocity(renderMatrixA);
		renderMatrixB.set(0, 0, 0);

		// Offset is the velocity divided by 24
		renderOffset.set(renderMatrixA);
		// Shifting left by 12 and dividing by 98304 equals dividing by 24: a component of 240
		// gives 983040/98304 = 10. Components of 2^19 or more overflow the shift.
		renderOffset.x = (renderOffset.x << 12) / 98304;
		renderOffset.y = (renderOffset.y << 12) / 98304;
		renderOffset.z = (renderOffset.z << 12) / 98304;

		// Never below 3 per frame: animTime 0.2 gives 2, which is raised to 3, and animTime 0.5
		// gives 5.
		int rippleSpeed = MathUtil2.max(3, (int) (animTime * waveCount));

		int count = 0;
		while (count < waveVertices.length) {
			// Width is the x distance between the first two corners. Past 1000, the x and z of all
			// corners collapse to zero and y is kept.
			if (MathUtil2.abs(waveVertices[count] - waveVertices[count + 3]) > 1000) {
				// Quad grew too wide - zero out its corners
				waveVertices[count] = 0;
				waveVertices[count + 2] = 0;
				waveVertices[count + 3] = 0;
				waveVertices[count + 5] = 0;
				waveVertices[count + 6] = 0;
				waveVertices[count + 8] = 0;
				waveVertices[count + 9] = 0;
				waveVertices[count + 11] = 0;
			} else {
				// Push the corners outwards
				waveVertices[count] -= rippleSpeed;
				waveVertices[count + 2] += rippleSpeed;
				waveVertices[count + 3] += rippleSpeed;
				waveVertices[count + 5] += rippleSpeed;
				waveVertices[count + 6] += rippleSpeed;
				waveVertices[count + 8] -= rippleSpeed;
				waveVertices[count + 9] -= rippleSpeed;
				waveVertices[count + 11] -= rippleSpeed;
			}
			count += 12;
		}

		// Advance quad ages
		for (int i = 0; i < waveHeights.length; i++) {
			waveHeights[i]++;
		}

		// Darken per-quad colours with age
		int waveIdx = 0;
		int colorOff = 0;
		for (int i = 0; i < stripColors.length; i += 8) {
			// Age 10 gives 10/4 = 2 and a gray of 64, so 0xe0 falls to 0xa0; from age 16 on the
			// shade stays darkest. Only even entries change, and odd ones keep their constructor
			// values.
			int alpha = waveHeights[waveIdx] / 4;
			if (alpha > 4) alpha = 4;
			int gray = alpha << 5;
			stripColors[i] = 0xe0 - gray;
			stripColors[i + 2] = 0xff - gray;
			stripColors[i + 4] = 0xff - gray;
			stripColors[i + 6] = 0xe0 - gray;
			waveIdx++;
		}

		// Drop a new quad when moving fast enough
		if (animTime > 0.2F) {
			Vector3D3 camPos;
			(camPos = cam.getPosition()).add(renderOffset);
			// animTime 1.0 gives a halfSize of 100, so the quad is 200 units across.
			int halfSize = 50 + (int) (animTime * 50.0F);
			// Square around the position in the XZ plane
			waveVertices[nextWaveSlot] = camPos.x - halfSize;
			waveVertices[1 + nextWaveSlot] = camPos.y;
			waveVertices[2 + nextWaveSlot] = camPos.z + halfSize;
			waveVertices[3 + nextWaveSlot] = camPos.x + halfSize;
			waveVertices[4 + nextWaveSlot] = camPos.y;
			waveVertices[5 + nextWaveSlot] = camPos.z + halfSize;
			waveVertices[6 + nextWaveSlot] = camPos.x + halfSize;
			waveVertices[7 + nextWaveSlot] = camPos.y;
			waveVertices[8 + nextWaveSlot] = camPos.z - halfSize;
			waveVertices[9 + nextWaveSlot] = camPos.x - halfSize;
			waveVertices[10 + nextWaveSlot] = camPos.y;
			waveVertices[11 + nextWaveSlot] = camPos.z - halfSize;
			waveHeights[nextWaveSlot / 12] = 0;
		}

		// Advance quad slot (12 ints per quad)
		nextWaveSlot += 12;
		if (nextWaveSlot >= waveVertices.length) {
			nextWaveSlot = 0;
		}

		// Relies on Mesh.create having returned a QuadMesh.
		QuadMesh iWaterTex = (QuadMesh) waterTexture;
		iWaterTex.setQuads(waveVertices, stripColors);
	}

	/** Moves all quad vertices far out of view. */
	public final void resetWaves() {
		for (int i = 0; i < waveVertices.length; i++) {
			// Ages and colours are left as they are.
			waveVertices[i] = -10000;
		}
		((QuadMesh) waterTexture).setQuads(waveVertices, stripColors);
	}

	/**
	 * Adds the trail mesh to the scene.
	 *
	 * @param scene    the scene to add to
	 * @param flipped  selects which of the scene's add methods is used
	 */
	public final void addToScene(Scene scene, boolean flipped) {
		if (flipped) {
			scene.addFlipped(waterTexture);
		} else {
			scene.add(waterTexture);
		}
	}
}
