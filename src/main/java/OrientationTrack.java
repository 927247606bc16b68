/*
 * Records a series of poses and plays them back with blending. Each pose is a 12-float array: a
 * row-major 3 by 3 rotation in elements 0 to 8 and a translation in elements 9 to 11.
 * setFromMatrix fixes the starting pose and clears the timers. writeKeyframe converts each pose to
 * a unit quaternion and appends it, with a timestamp and extra values, to an in-memory byte
 * stream. interpolate steps through those bytes as the requested time passes each keyframe and
 * writes the blended pose back into the caller's array. rewind restarts from the first keyframe
 * and the starting pose.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Records and plays back orientation keyframes.
 */
public final class OrientationTrack {

	private ByteArrayOutputStream recordBuffer;
	private DataOutputStream recordWriter;
	private ByteArrayInputStream playBuffer;
	private DataInputStream playReader;
	/**
	 * Holds the orientation of the target keyframe during playback. writeKeyframe also overwrites
	 * it with each recorded orientation, so rewind is needed to restore the starting orientation
	 * before playing back.
	 */
	private float qw;
	private float qx;
	private float qy;
	private float qz;
	private float curQw;
	private float curQx;
	private float curQy;
	private float curQz;
	private float prevQw;
	private float prevQx;
	private float prevQy;
	private float prevQz;
	private float px;
	private float py;
	private float pz;
	private float interpX;
	private float interpY;
	private float interpZ;
	private float prevPx;
	private float prevPy;
	private float prevPz;
	private float savedQw;
	private float savedQx;
	private float savedQy;
	private float savedQz;
	private float savedPx;
	private float savedPy;
	private float savedPz;
	private float[] quatScratch;
	/**
	 * Gives the cyclic successor of each axis, 0 to 1 to 2 to 0, and is used to pick the other two
	 * axes in the quaternion conversion.
	 */
	private int[] nextAxis = new int[] {
		1, 2, 0
	};
	
	private long playTime;
	private long prevKeyTime;
	private long lastRecordTime;
	private long startTime;
	private long duration;
	/**
	 * Keyframes with timestamps at or above this value are ignored. record sets it to 0, which
	 * stops further recording until rewind, resetStreams or setFromMatrix restores it.
	 */
	private long recordThreshold;
	private int sampleScale;
	private int tempoScale;
	private int keyIndex;
	private int loopCount;

	/**
	 * startT is not an absolute time: writeKeyframe uses it as the minimum gap between keyframes,
	 * and uses duration as the exclusive upper limit on recorded timestamps.
	 */
	public OrientationTrack(long startT, long duration) {
		this.startTime = startT;
		this.duration = this.recordThreshold = duration;
		this.recordBuffer = null;
		this.recordWriter = null;
		this.playReader = null;
		this.playBuffer = null;
		this.quatScratch = new float[4];
		this.lastRecordTime = 0L;
		this.keyIndex = 0;
		this.loopCount = 0;
	}

	public final void setFromMatrix(float[] nM) {
		// rotation matrix to quaternion
		float trace;
		// Uses the trace formula when the trace is positive. Otherwise it builds the quaternion
		// from the largest diagonal element, which keeps the divisor away from zero.
		if ((trace=nM[0]+nM[4]+nM[8]) > 0.0F) {
			float root = (float)Math.sqrt(trace+1.0F);
			qw = root/2.0F;
			float scale = 1.0F/2.0F/root;
			qx = (nM[7]-nM[5])*scale;
			qy = (nM[2]-nM[6])*scale;
			qz = (nM[3]-nM[1])*scale;
		}
		else {
			int axis = 0;
			if (nM[4] > nM[0]) {
				axis = 1;
			}
			if (nM[8] > nM[axis<<2]) {
				axis = 2;
			}
			int n = nextAxis[axis];
			int last = nextAxis[n];
			float diagRoot = (float)Math.sqrt(nM[axis<<2]-(nM[n<<2]+nM[last<<2])+1.0);
			quatScratch[axis] = diagRoot*0.5F;
			if (diagRoot != 0.0) {
				diagRoot = 1.0F/2.0F/diagRoot;
			}
			quatScratch[3] = (nM[n+last*3]-nM[last+n*3])*diagRoot;
			quatScratch[n] = (nM[axis+n*3]+nM[n+axis*3])*diagRoot;
			quatScratch[last] = (nM[axis+last*3]+nM[last+axis*3])*diagRoot;
			qx = quatScratch[0];
			qy = quatScratch[1];
			qz = quatScratch[2];
			qw = quatScratch[3];
		}
		float length = (float)Math.sqrt(qx*qx+qy*qy+qz*qz+qw*qw);
		this.savedQx = this.qx = qx/length;
		this.savedQy = this.qy = qy/length;
		this.savedQz = this.qz = qz/length;
		this.savedQw = this.qw = qw/length;
		this.savedPx = this.px = nM[9];
		this.savedPy = this.py = nM[10];
		this.savedPz = this.pz = nM[11];
		this.prevKeyTime = 0L;
		this.playTime = 0L;
		this.recordThreshold = this.duration;
		this.keyIndex = 0;
		this.loopCount = 0;
	}

	public final void resetStreams(byte[] nV) {
		this.recordBuffer = null;
		this.recordWriter = null;
		this.playReader = null;
		this.playBuffer = null;
		this.prevKeyTime = 0L;
		this.playTime = 0L;
		this.lastRecordTime = 0L;
		this.recordThreshold = this.duration;
	}

	public final void record(final float[] nV, final long tHint, final int xInt, final int yInt, final int zInt, final int wInt, final int vInt) {
		// Back-dating the last record time by startTime makes the gap check pass exactly for this
		// call. Afterwards, the zero threshold blocks every keyframe with a non-negative time.
		this.lastRecordTime = tHint-this.startTime;
		this.writeKeyframe(nV, tHint, xInt, yInt, zInt, wInt, vInt);
		this.recordThreshold = 0L;
	}

	public final void writeKeyframe(final float[] nV, final long tHint, final int xInt, final int yInt, final int zInt, final int wInt, final int vInt) {
		float trace = nV[0]+nV[4]+nV[8];
		if (tHint >= this.recordThreshold) {
			return;
		}
		else if (tHint < this.recordThreshold && tHint-this.lastRecordTime >= this.startTime) {
			this.lastRecordTime = tHint;
			if (this.recordBuffer == null) {
				this.recordBuffer = new ByteArrayOutputStream();
				this.recordWriter = new DataOutputStream(this.recordBuffer);
				this.playReader = null;
				this.playBuffer = null;
			}
			if (trace > 0.0F) {
				float root = (float)Math.sqrt(trace+1.0F);
				this.qw = root/2.0F;
				float scale = 1.0F/2.0F/root;
				this.qx = (nV[7]-nV[5])*scale;
				this.qy = (nV[2]-nV[6])*scale;
				this.qz = (nV[3]-nV[1])*scale;
			}
			else {
				int axis = 0;
				if (nV[4] > nV[0]) {
					axis = 1;
				}
				if (nV[8] > nV[axis<<2]) {
					axis = 2;
				}
				int n = this.nextAxis[axis];
				int last = this.nextAxis[n];
				float diagRoot = (float)Math.sqrt(nV[axis<<2]-(nV[n<<2]+nV[last<<2])+1.0);
				this.quatScratch[axis] = diagRoot*0.5F;
				if (diagRoot != 0.0) {
					diagRoot = 1.0F/2.0F/diagRoot;
				}
				this.quatScratch[3] = (nV[n+last*3]-nV[last+n*3])*diagRoot;
				this.quatScratch[n] = (nV[axis+n*3]+nV[n+axis*3])*diagRoot;
				this.quatScratch[last] = (nV[axis+last*3]+nV[last+axis*3])*diagRoot;
				this.qx = this.quatScratch[0];
				this.qy = this.quatScratch[1];
				this.qz = this.quatScratch[2];
				this.qw = this.quatScratch[3];
			}
			float length = (float)Math.sqrt(this.qx*this.qx+this.qy*this.qy+this.qz*this.qz+this.qw*this.qw);
			this.qx /= length;
			this.qy /= length;
			this.qz /= length;
			this.qw /= length;
			try {
				// Each keyframe takes 50 bytes: seven float bit patterns, the long time, two bytes
				// and three ints. interpolate must read them back in this exact order.
				this.recordWriter.writeInt(Float.floatToIntBits(this.qx));
				this.recordWriter.writeInt(Float.floatToIntBits(this.qy));
				this.recordWriter.writeInt(Float.floatToIntBits(this.qz));
				this.recordWriter.writeInt(Float.floatToIntBits(this.qw));
				this.recordWriter.writeInt(Float.floatToIntBits(nV[9]));
				this.recordWriter.writeInt(Float.floatToIntBits(nV[10]));
				this.recordWriter.writeInt(Float.floatToIntBits(nV[11]));
				this.recordWriter.writeLong(tHint);
				// Dividing by 5 here and multiplying by 5 on reading quantises these values, so 37
				// comes back as 35. writeByte keeps only the low eight bits.
				this.recordWriter.writeByte(xInt/5);
				this.recordWriter.writeByte(yInt/5);
				this.recordWriter.writeInt(zInt);
				this.recordWriter.writeInt(wInt);
				this.recordWriter.writeInt(vInt);
			}
			catch (Exception excp) {
				excp.getMessage();
			}
		}
	}

	public final void rewind() {
		if (this.playReader == null && this.recordBuffer != null) {
			// reset() returns the byte stream to its mark, which is the start of the array because
			// no mark is ever set.
			this.playBuffer = new ByteArrayInputStream(this.recordBuffer.toByteArray());
			this.playReader = new DataInputStream(this.playBuffer);
		}
		if (this.playReader != null) {
			try {
				this.playReader.reset();
			}
			catch (Exception excp) {
				excp.getMessage();
			}
		}
		this.qx = this.savedQx;
		this.qy = this.savedQy;
		this.qz = this.savedQz;
		this.qw = this.savedQw;
		this.px = this.savedPx;
		this.py = this.savedPy;
		this.pz = this.savedPz;
		this.prevKeyTime = 0L;
		this.playTime = 0L;
		this.lastRecordTime = 0L;
		this.recordThreshold = this.duration;
		this.keyIndex = 0;
		this.loopCount = 0;
	}

	/**
	 * Fills nM with the pose at time tm2 and returns it; nM is returned unchanged when nothing was
	 * ever recorded.
	 */
	public final float[] interpolate(float[] nM, long tm2) {
		if (this.playBuffer == null && this.recordBuffer == null) {
			return nM;
		}
		try {
			// Once playback is past the last keyframe and no bytes remain, only element 10 is set
			// to -10000 and the rest of nM is left as passed.
			if (this.playReader != null && this.playTime < tm2 && this.playReader.available() == 0) {
				nM[10] = -10000.0F;
				return nM;
			}
			if (this.playBuffer == null && this.recordBuffer != null) {
				this.playBuffer = new ByteArrayInputStream(this.recordBuffer.toByteArray());
				this.playReader = new DataInputStream(this.playBuffer);
			}
			if (this.playTime < tm2 && this.playReader.available() == 0) {
				nM[10] = -10000.0F;
				return nM;
			}
			// Shifts the target keyframe into the previous slot, reads the next one and recurses,
			// so several keyframes can be skipped until one reaches tm2. The first segment starts
			// from the current q and p fields at time 0.
			if (this.playTime < tm2) {
				// advance to the next keyframe
				this.curQx = this.prevQx = this.qx;
				this.curQy = this.prevQy = this.qy;
				this.curQz = this.prevQz = this.qz;
				this.curQw = this.prevQw = this.qw;
				this.prevPx = this.px;
				this.prevPy = this.py;
				this.prevPz = this.pz;
				this.prevKeyTime = this.playTime;
				this.qx = Float.intBitsToFloat(this.playReader.readInt());
				this.qy = Float.intBitsToFloat(this.playReader.readInt());
				this.qz = Float.intBitsToFloat(this.playReader.readInt());
				this.qw = Float.intBitsToFloat(this.playReader.readInt());
				this.px = Float.intBitsToFloat(this.playReader.readInt());
				this.py = Float.intBitsToFloat(this.playReader.readInt());
				this.pz = Float.intBitsToFloat(this.playReader.readInt());
				this.playTime = this.playReader.readLong();
				// These fields take the values passed to writeKeyframe as xInt, yInt, zInt and
				// wInt; the vInt value is read and discarded.
				this.sampleScale = this.playReader.readByte()*5;
				this.tempoScale = this.playReader.readByte()*5;
				this.keyIndex = this.playReader.readInt();
				this.loopCount = this.playReader.readInt();
				this.playReader.readInt();
				return this.interpolate(nM, tm2);
			}
			// Progress is the fraction of the segment that has elapsed; for example, keys at 1000
			// and 1500 with tm2 at 1200 give 0.4. Equal key times give 1.
			float progress = this.playTime == this.prevKeyTime ? 1.0F : (float)(tm2-this.prevKeyTime)/(this.playTime-this.prevKeyTime);
			float dot;
			// A negative dot product means the quaternions lie in opposite hemispheres. The blend
			// then runs toward the negated target, which is the same rotation reached by the
			// shorter path.
			if ((dot=this.curQx*this.qx+this.curQy*this.qy+this.curQz*this.qz+this.curQw*this.qw) < 0.0F) {
				this.curQx = this.prevQx-progress*(this.qx+this.prevQx);
				this.curQy = this.prevQy-progress*(this.qy+this.prevQy);
				this.curQz = this.prevQz-progress*(this.qz+this.prevQz);
				this.curQw = this.prevQw-progress*(this.qw+this.prevQw);
			}
			else {
				this.curQx = this.prevQx+progress*(this.qx-this.prevQx);
				this.curQy = this.prevQy+progress*(this.qy-this.prevQy);
				this.curQz = this.prevQz+progress*(this.qz-this.prevQz);
				this.curQw = this.prevQw+progress*(this.qw-this.prevQw);
			}
			float length = (float)Math.sqrt(this.curQx*this.curQx+this.curQy*this.curQy+this.curQz*this.curQz+this.curQw*this.curQw);
			this.curQx /= length;
			this.curQy /= length;
			this.curQz /= length;
			this.curQw /= length;
			this.interpX = this.prevPx+(this.px-this.prevPx)*progress;
			this.interpY = this.prevPy+(this.py-this.prevPy)*progress;
			this.interpZ = this.prevPz+(this.pz-this.prevPz)*progress;
			// quaternion back to rotation matrix
			double xx = this.curQx*this.curQx;
			double xy = this.curQx*this.curQy;
			double xz = this.curQx*this.curQz;
			double xw = this.curQx*this.curQw;
			double yy = this.curQy*this.curQy;
			double yz = this.curQy*this.curQz;
			double yw = this.curQy*this.curQw;
			double zz = this.curQz*this.curQz;
			double zw = this.curQz*this.curQw;
			nM[0] = (float)(1.0-2.0*(yy+zz));
			nM[1] = (float)(2.0*(xy-zw));
			nM[2] = (float)(2.0*(xz+yw));
			nM[3] = (float)(2.0*(xy+zw));
			nM[4] = (float)(1.0-2.0*(xx+zz));
			nM[5] = (float)(2.0*(yz-xw));
			nM[6] = (float)(2.0*(xz-yw));
			nM[7] = (float)(2.0*(yz+xw));
			nM[8] = (float)(1.0-2.0*(xx+yy));
			nM[9] = this.interpX;
			nM[10] = this.interpY;
			nM[11] = this.interpZ;
		}
		catch (Exception excp) {
			excp.getMessage();
		}
		return nM;
	}

	public final float getFrameInterval() {
		// For example, an xInt of 10 is stored as 2, read back as 10, and gives 5000.
		return this.sampleScale*500.0F;
	}

	public final int getKeyIndex() {
		return this.keyIndex;
	}

	public final int getLoopCount() {
		return this.loopCount;
	}
}
