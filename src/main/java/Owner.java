/*
 * Records a rigid transform over time as keyframes and plays it back with interpolation. A
 * transform is a float array whose indices 0 to 8 hold a 3x3 rotation read row-major (index 1 is
 * row 0, column 1) and whose indices 9 to 11 hold a translation. setFromMatrix sets the start pose
 * and clears the keyframes, recordKeyframe and addKeyframe append keyframes, and interpolate moves
 * keyIndex forward or back to the requested time and rebuilds the matrix. restart rewinds playback
 * without clearing keyframes.
 */
import java.util.Vector;

public final class Owner {
	private float w; //quaternion part
	private float x; //quaternion part
	private float y; //quaternion part
	private float z; //quaternion part
	private float curW; //current slerp w component
	private float curX; //current slerp x component
	private float curY; //current slerp y component
	private float curZ; //current slerp z component
	private float prevW; //previous slerp w component
	private float prevX; //previous slerp x component
	private float prevY; //previous slerp y component
	private float prevZ; //previous slerp z component
	private float endTx; //positional x
	private float endTy; //positional y
	private float endTz; //positional z
	private float curTx; //current positional x
	private float curTy; //current positional y
	private float curTz; //current positional z
	private float startTx; //previous positional x
	private float startTy; //previous positional y
	private float startTz; //previous positional z
	private float savedW; //saved quaternion w
	private float savedX; //saved quaternion x
	private float savedY; //saved quaternion y
	private float savedZ; //saved quaternion z
	private float savedTx; //saved x
	private float savedTy; //saved y
	private float savedTz; //saved z
	private float[] quatScratch;
	/**
	 * Cyclic successor of each axis (0 to 1, 1 to 2, 2 to 0), used to pick the two remaining axes
	 * after the largest diagonal element.
	 */
	private int[] axisOrder = {1, 2, 0};
	private long keyTime;
	private long prevKeyTime;
	private long lastInputTime;
	/**
	 * Smallest time gap allowed between two recorded keyframes.
	 */
	private long minInterval;
	private long initialTime;
	/**
	 * recordKeyframe ignores times at or above this value; addKeyframe sets it to 0 to close
	 * recording, and setFromMatrix and restart restore initialTime.
	 */
	private long cutoffTime;
	private int keyShapeA;
	private int keyShapeB;
	private byte[] stateA;
	private boolean[] activeFlags;
	private byte[] stateB;
	/**
	 * Holds PhysicsBody objects used as plain storage: posX, posY, posZ and velX hold quaternion
	 * x, y, z and w, while velY, velZ and radius hold the translation.
	 */
	private Vector keyframes;
	/**
	 * Index of the next keyframe to load when stepping forward; backward steps decrement it.
	 */
	private int keyIndex;
	private boolean finished;

	public Owner(long minInterval, long cutoffTime) {
		this.minInterval = minInterval;
		this.cutoffTime = cutoffTime;
		this.initialTime = cutoffTime;
		this.quatScratch = new float[4];
		this.lastInputTime = 0L;
		this.stateA = new byte[4];
		this.stateB = new byte[4];
		this.activeFlags = new boolean[4];
		this.keyframes = new Vector();
		this.keyIndex = 0;
	}

	public final void dispose() {
		// After dispose, keyframes is null, so interpolate returns its input unchanged.
		this.quatScratch = null;
		this.stateA = null;
		this.stateB = null;
		this.activeFlags = null;
		this.keyframes.removeAllElements();
		this.keyframes = null;
	}

	// Takes the rotation part as a normalized quaternion and the translation from indices 9-11
	public final void setFromMatrix(float[] matrix) {
		float scale;
		// With a positive trace, w is sqrt(trace + 1) / 2 and the other parts come from
		// off-diagonal differences; for the identity, trace 3 gives w = 1 and x = y = z = 0.
		if((scale = matrix[0] + matrix[4] + matrix[8]) > 0.0F) {
			scale = (float)Math.sqrt(scale + 1.0F);
			this.w = scale / 2.0F;
			scale = 0.5F / scale;
			this.x = (matrix[7] - matrix[5]) * scale;
			this.y = (matrix[2] - matrix[6]) * scale;
			this.z = (matrix[3] - matrix[1]) * scale;
		} else {
			// Otherwise the largest diagonal element (index major times 4, so 0, 4 or 8) picks
			// which component gets the square root, which keeps the divisor from being small; for
			// major 2, next is 0 and last is 1.
			int major = 0;
			if(matrix[4] > matrix[0]) {
				major = 1;
			}

			if(matrix[8] > matrix[major << 2]) {
				major = 2;
			}

			int next = this.axisOrder[major];
			int last = this.axisOrder[next];
			scale = (float)Math.sqrt(matrix[major << 2] - (matrix[next << 2] + matrix[last << 2]) + 1.0);
			this.quatScratch[major] = scale * 0.5F;
			if(scale != 0.0D) {
				scale = 0.5F / scale;
			}
			this.quatScratch[3] = (matrix[next + last * 3] - matrix[last + next * 3]) * scale;
			this.quatScratch[next] = (matrix[major + next * 3] + matrix[next + major * 3]) * scale;
			this.quatScratch[last] = (matrix[major + last * 3] + matrix[last + major * 3]) * scale;
			this.x = this.quatScratch[0];
			this.y = this.quatScratch[1];
			this.z = this.quatScratch[2];
			this.w = this.quatScratch[3];
		}

		// Normalizing absorbs a rotation that is not exactly orthonormal, and the result becomes
		// the saved pose that restart returns to.
		scale = (float)Math.sqrt((double)(this.x * this.x + this.y * this.y + this.z * this.z + this.w * this.w));
		this.savedX = this.x /= scale;
		this.savedY = this.y /= scale;
		this.savedZ = this.z /= scale;
		this.savedW = this.w /= scale;
		this.savedTx = this.endTx = matrix[9];
		this.savedTy = this.endTy = matrix[10];
		this.savedTz = this.endTz = matrix[11];
		this.prevKeyTime = 0L;
		this.keyTime = 0L;
		this.lastInputTime = 0L;
		// keyTime 0 makes the next interpolate call take a forward step and load keyframe 0.
		this.cutoffTime = this.initialTime;

		for(int index = 0; index < 4; ++index) {
			this.stateA[index] = 0;
			this.stateB[index] = 0;
			this.activeFlags[index] = false;
		}

		this.keyframes.removeAllElements();
		this.keyIndex = 0;
		this.finished = false;
	}

	public final void addKeyframe(float[] matrix, long time, int type, int state, int count, byte[] vertexIndices, byte[] colorIndices, boolean[] visible) {
		// Setting lastInputTime this way makes the interval check pass for this time, so the frame
		// is kept if it is below cutoffTime; setting cutoffTime to 0 afterwards closes recording.
		this.lastInputTime = time - this.minInterval;
		this.recordKeyframe(matrix, time, type, state, count, vertexIndices, colorIndices, visible);
		this.cutoffTime = 0L;
		// trimToSize makes capacity equal the element count; interpolate and getLastKeyTime use
		// capacity() - 1 as the last index, so they rely on this call following the last keyframe.
		this.keyframes.trimToSize();
	}

	public final void recordKeyframe(float[] matrix, long time, int type, int state, int count, byte[] vertexIndices, byte[] colorIndices, boolean[] visible) {
		float trace = matrix[0] + matrix[4] + matrix[8];
		// Frames closer than minInterval to the last kept frame are skipped; with minInterval 100
		// and a last kept time of 200, times 201 to 299 are dropped.
		if(time >= this.cutoffTime) {
			return;
		}

		if(time < this.cutoffTime && time - this.lastInputTime >= this.minInterval) {
			this.lastInputTime = time;
			if(trace > 0.0F) {
				trace = (float)Math.sqrt((double)(trace + 1.0F));
				this.w = trace / 2.0F;
				trace = 0.5F / trace;
				this.x = (matrix[7] - matrix[5]) * trace;
				this.y = (matrix[2] - matrix[6]) * trace;
				this.z = (matrix[3] - matrix[1]) * trace;
			} else {
				int major = 0;
				if(matrix[4] > matrix[0]) {
					major = 1;
				}

				if(matrix[8] > matrix[major << 2]) {
					major = 2;
				}

				int next = this.axisOrder[major];
				int last = this.axisOrder[next];
				trace = (float)Math.sqrt(matrix[major << 2] - (matrix[next << 2] + matrix[last << 2]) + 1.0);
				this.quatScratch[major] = trace * 0.5F;
				if(trace != 0.0D) {
					trace = 0.5F / trace;
				}

				this.quatScratch[3] = (matrix[next + last * 3] - matrix[last + next * 3]) * trace;
				this.quatScratch[next] = (matrix[major + next * 3] + matrix[next + major * 3]) * trace;
				this.quatScratch[last] = (matrix[major + last * 3] + matrix[last + major * 3]) * trace;
				this.x = this.quatScratch[0];
				this.y = this.quatScratch[1];
				this.z = this.quatScratch[2];
				this.w = this.quatScratch[3];
			}

			trace = (float)Math.sqrt((double)(this.x * this.x + this.y * this.y + this.z * this.z + this.w * this.w));
			this.x /= trace;
			this.y /= trace;
			this.z /= trace;
			this.w /= trace;
			PhysicsBody keyframe;
			(keyframe = new PhysicsBody(this, null)).posX = this.x;
			keyframe.posY = this.y;
			keyframe.posZ = this.z;
			keyframe.velX = this.w;
			keyframe.velY = matrix[9];
			keyframe.velZ = matrix[10];
			keyframe.radius = matrix[11];
			keyframe.timestamp = time;
			// type and state are stored divided by 5 in a byte and multiplied by 5 again by
			// interpolate, so only multiples of 5 survive: 12 comes back as 10, and values above
			// 639 overflow the byte.
			keyframe.type = (byte)(type / 5);
			keyframe.state = (byte)(state / 5);
			keyframe.count = count;
			keyframe.vertexIndices = new byte[4];
			keyframe.colorIndices = new byte[4];
			keyframe.visible = new boolean[4];

			// vertexIndices and colorIndices need at least four entries and are copied rather than
			// kept; a null visible array records all four flags as false.
			for(int index = 0; index < 4; ++index) {
				keyframe.vertexIndices[index] = vertexIndices[index];
				keyframe.colorIndices[index] = colorIndices[index];
				keyframe.visible[index] = visible != null?visible[index]:false;
			}

			this.keyframes.addElement(keyframe);
		}
	}

	public final void restart() {
		// Returns to the pose saved by setFromMatrix and rewinds playback to keyframe 0, keeping
		// the recorded keyframes; recording reopens because cutoffTime is restored.
		this.x = this.savedX;
		this.y = this.savedY;
		this.z = this.savedZ;
		this.w = this.savedW;
		this.endTx = this.savedTx;
		this.endTy = this.savedTy;
		this.endTz = this.savedTz;
		this.prevKeyTime = 0L;
		this.keyTime = 0L;
		this.lastInputTime = 0L;
		this.cutoffTime = this.initialTime;

		for(int index = 0; index < 4; ++index) {
			this.stateA[index] = 0;
			this.stateB[index] = 0;
			this.activeFlags[index] = false;
		}

		this.keyIndex = 0;
		this.finished = false;
	}

	public final boolean isFinished() {
		return this.finished;
	}

	public final long getLastKeyTime() {
		// Uses capacity() - 1 as the last index, so the result is correct only after addKeyframe's
		// trimToSize.
		return ((PhysicsBody)this.keyframes.elementAt(this.keyframes.capacity() - 1)).timestamp;
	}

	// Steps through the keyframes to the given time and writes the interpolated transform into the matrix
	public final float[] interpolate(float[] matrix, long time, boolean forward) {
		// Nothing is done after dispose, or when stepping back at keyIndex 1, where no earlier
		// keyframe exists.
		if(this.keyframes == null || this.keyIndex == 1 && !forward) {
			return matrix;
		}

		// Once the last keyframe is loaded and time passes its keyTime, finished is set and the
		// matrix is returned untouched.
		if(keyTime < time && this.keyIndex == keyframes.capacity()) {
			this.finished = true;
			return matrix;
		}

		this.finished = false;
		// Backward step: the current start becomes the end, keyIndex drops by one, and the
		// keyframe before it becomes the new start; the call recurses until prevKeyTime is no
		// longer after time.
		if(!forward && this.prevKeyTime > time) {
			this.curX = this.prevX;
			this.x = this.prevX;
			this.curY = this.prevY;
			this.y = this.prevY;
			this.curZ = this.prevZ;
			this.z = this.prevZ;
			this.curW = this.prevW;
			this.w = this.prevW;
			this.endTx = this.startTx;
			this.endTy = this.startTy;
			this.endTz = this.startTz;
			this.keyTime = this.prevKeyTime;
			--this.keyIndex;
			this.prevX = ((PhysicsBody)this.keyframes.elementAt(this.keyIndex - 1)).posX;
			this.prevY = ((PhysicsBody)this.keyframes.elementAt(this.keyIndex - 1)).posY;
			this.prevZ = ((PhysicsBody)this.keyframes.elementAt(this.keyIndex - 1)).posZ;
			this.prevW = ((PhysicsBody)this.keyframes.elementAt(this.keyIndex - 1)).velX;
			this.startTx = ((PhysicsBody)this.keyframes.elementAt(this.keyIndex - 1)).velY;
			this.startTy = ((PhysicsBody)this.keyframes.elementAt(this.keyIndex - 1)).velZ;
			this.startTz = ((PhysicsBody)this.keyframes.elementAt(this.keyIndex - 1)).radius;
			this.prevKeyTime = ((PhysicsBody)this.keyframes.elementAt(this.keyIndex - 1)).timestamp;
			this.keyShapeA = ((PhysicsBody)this.keyframes.elementAt(this.keyIndex - 1)).type * 5;
			this.keyShapeB = ((PhysicsBody)this.keyframes.elementAt(this.keyIndex - 1)).state * 5;
			this.keyframes.elementAt(this.keyIndex - 1);

			for(int index = 0; index < 4; ++index) {
				this.stateA[index] = ((PhysicsBody)this.keyframes.elementAt(this.keyIndex - 1)).vertexIndices[index];
			}

			for(int index = 0; index < 4; ++index) {
				this.stateB[index] = ((PhysicsBody)this.keyframes.elementAt(this.keyIndex - 1)).colorIndices[index];
			}

			for(int index = 0; index < 4; ++index) {
				this.activeFlags[index] = ((PhysicsBody)this.keyframes.elementAt(this.keyIndex - 1)).visible[index];
			}

			return this.interpolate(matrix, time, forward);
		}

		// Forward step, also taken on the first call after a reset because keyTime is 0: the
		// current end becomes the start and keyframe keyIndex becomes the new end, recursing while
		// keyframes remain.
		if(forward && this.keyTime < time || this.keyTime == 0L) {
			this.curX = this.x;
			this.prevX = this.x;
			this.curY = this.y;
			this.prevY = this.y;
			this.curZ = this.z;
			this.prevZ = this.z;
			this.curW = this.w;
			this.prevW = this.w;
			this.startTx = this.endTx;
			this.startTy = this.endTy;
			this.startTz = this.endTz;
			this.prevKeyTime = this.keyTime;
			this.x = ((PhysicsBody)this.keyframes.elementAt(this.keyIndex)).posX;
			this.y = ((PhysicsBody)this.keyframes.elementAt(this.keyIndex)).posY;
			this.z = ((PhysicsBody)this.keyframes.elementAt(this.keyIndex)).posZ;
			this.w = ((PhysicsBody)this.keyframes.elementAt(this.keyIndex)).velX;
			this.endTx = ((PhysicsBody)this.keyframes.elementAt(this.keyIndex)).velY;
			this.endTy = ((PhysicsBody)this.keyframes.elementAt(this.keyIndex)).velZ;
			this.endTz = ((PhysicsBody)this.keyframes.elementAt(this.keyIndex)).radius;
			this.keyTime = ((PhysicsBody)this.keyframes.elementAt(this.keyIndex)).timestamp;
			this.keyShapeA = ((PhysicsBody)this.keyframes.elementAt(this.keyIndex)).type * 5;
			this.keyShapeB = ((PhysicsBody)this.keyframes.elementAt(this.keyIndex)).state * 5;
			this.keyframes.elementAt(this.keyIndex);

			for(int index = 0; index < 4; ++index) {
				this.stateA[index] = ((PhysicsBody)this.keyframes.elementAt(this.keyIndex)).vertexIndices[index];
			}

			for(int index = 0; index < 4; ++index) {
				this.stateB[index] = ((PhysicsBody)this.keyframes.elementAt(this.keyIndex)).colorIndices[index];
			}

			for(int index = 0; index < 4; ++index) {
				this.activeFlags[index] = ((PhysicsBody)this.keyframes.elementAt(this.keyIndex)).visible[index];
			}

			++this.keyIndex;
			if(this.keyIndex < this.keyframes.capacity() - 1) {
				return this.interpolate(matrix, time, forward);
			}
		}

		// progress is the elapsed fraction of the segment; with prevKeyTime 100, keyTime 300 and
		// time 150 it is 0.25. It is not clamped, so times outside the segment extrapolate.
		float progress = (float)(time - this.prevKeyTime) / (float)(this.keyTime - this.prevKeyTime);
		float dot;
		// A negative dot product means the shorter path goes through the negated quaternion
		if((dot = this.curX * this.x + this.curY * this.y + this.curZ * this.z + this.curW * this.w) < 0.0F) {
			// This blends toward the negated target, so progress 1 lands on -q, which is the same
			// rotation.
			this.curX = this.prevX - progress * (this.x + this.prevX);
			this.curY = this.prevY - progress * (this.y + this.prevY);
			this.curZ = this.prevZ - progress * (this.z + this.prevZ);
			this.curW = this.prevW - progress * (this.w + this.prevW);
		} else {
			this.curX = this.prevX + progress * (this.x - this.prevX);
			this.curY = this.prevY + progress * (this.y - this.prevY);
			this.curZ = this.prevZ + progress * (this.z - this.prevZ);
			this.curW = this.prevW + progress * (this.w - this.prevW);
		}

		// The blend is linear, so it is renormalized to a unit quaternion before conversion;
		// translation is blended linearly with the same progress.
		float length = (float)Math.sqrt((double)(this.curX * this.curX + this.curY * this.curY + this.curZ * this.curZ + this.curW * this.curW));
		this.curX /= length;
		this.curY /= length;
		this.curZ /= length;
		this.curW /= length;
		this.curTx = this.startTx + progress * (this.endTx - this.startTx);
		this.curTy = this.startTy + progress * (this.endTy - this.startTy);
		this.curTz = this.startTz + progress * (this.endTz - this.startTz);
		double xx = this.curX * this.curX;
		double xy = this.curX * this.curY;
		double xz = this.curX * this.curZ;
		double xw = this.curX * this.curW;
		double yy = this.curY * this.curY;
		double yz = this.curY * this.curZ;
		double yw = this.curY * this.curW;
		double zz = this.curZ * this.curZ;
		double zw = this.curZ * this.curW;
		// Converts the unit quaternion back into the same row-major layout that setFromMatrix
		// reads, with the blended translation in indices 9 to 11.
		matrix[0] = (float)(1.0D - 2.0D * (yy + zz));
		matrix[1] = (float)(2.0D * (xy - zw));
		matrix[2] = (float)(2.0D * (xz + yw));
		matrix[3] = (float)(2.0D * (xy + zw));
		matrix[4] = (float)(1.0D - 2.0D * (xx + zz));
		matrix[5] = (float)(2.0D * (yz - xw));
		matrix[6] = (float)(2.0D * (xz - yw));
		matrix[7] = (float)(2.0D * (yz + xw));
		matrix[8] = (float)(1.0D - 2.0D * (xx + yy));
		matrix[9] = this.curTx;
		matrix[10] = this.curTy;
		matrix[11] = this.curTz;
		return matrix;
	}

	public final int getKeyShapeA() {
		return this.keyShapeA;
	}

	public final int getKeyShapeB() {
		return this.keyShapeB;
	}

	/**
	 * These getters return the live arrays that interpolate overwrites on each key change, so a
	 * caller must copy them to keep a snapshot.
	 */
	public final byte[] getStatesB() {
		return this.stateB;
	}

	public final byte[] getStatesA() {
		return this.stateA;
	}

	public final boolean[] getActiveFlags() {
		return this.activeFlags;
	}

	// The names the race scene calls the recorder and player under.
	public final void setMatrix(float[] matrix) { setFromMatrix(matrix); }
	public final void configure(float[] matrix, long time, int type, int state, int count, byte[] vertexIndices, byte[] colorIndices, boolean[] visible) { addKeyframe(matrix, time, type, state, count, vertexIndices, colorIndices, visible); }
	public final void record(float[] matrix, long time, int type, int state, int count, byte[] vertexIndices, byte[] colorIndices, boolean[] visible) { recordKeyframe(matrix, time, type, state, count, vertexIndices, colorIndices, visible); }
	public final void reset() { restart(); }
	public final void release() { dispose(); }
	public final float[] advance(float[] matrix, long time, boolean forward) { return interpolate(matrix, time, forward); }
	public final long getAngle() { return getLastKeyTime(); }
	public final int getSpeed() { return getKeyShapeA(); }
	public final int getPosition() { return getKeyShapeB(); }
	public final boolean[] getInputs() { return getActiveFlags(); }
	public final byte[] getData() { return getStatesA(); }
	public final byte[] getTime() { return getStatesB(); }
}
