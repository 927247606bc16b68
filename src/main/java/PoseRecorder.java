/*
 * Records a moving pose as timed frames in a memory buffer and replays it with interpolation.
 * recordFrame converts a 12-float matrix (a row-major 3×3 rotation in elements 0–8, translation in
 * 9–11) into a unit quaternion. It appends that with the translation, the timestamp and five ints,
 * throttled by minInterval and cut off at nextRecordTime. interpolate reads a copy of those bytes
 * forward, one frame at a time as time passes, and blends the two frames around the requested time
 * back into a matrix. setFromMatrix sets the starting pose that rewind returns playback to.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class PoseRecorder
{
    private ByteArrayOutputStream recordBuffer;
    private DataOutputStream recordStream;
    private ByteArrayInputStream playbackBuffer;
    private DataInputStream playbackStream;
    
    /**
     * Latest quaternion: the target frame during playback, but also overwritten by each recorded
     * frame, since recording and playback share it.
     */
    private float qw;
    private float qx;
    private float qy;
    private float qz;
    /**
     * Blended rotation from the last interpolate call; its sign against the target decides which
     * arc the next blend takes.
     */
    private float interpW;
    private float interpX;
    private float interpY;
    private float interpZ;
    /**
     * Rotation and, below, position of the frame before the target, where the current segment
     * starts.
     */
    private float startW;
    private float startX;
    private float startY;
    private float startZ;
    private float posX;
    private float posY;
    private float posZ;
    private float interpPosX;
    private float interpPosY;
    private float interpPosZ;
    private float startPosX;
    private float startPosY;
    private float startPosZ;
    
    /**
     * Pose stored by setFromMatrix and restored by rewind; the first playback segment starts from
     * it.
     */
    private float savedQw;
    private float savedQx;
    private float savedQy;
    private float savedQz;
    private float savedPosX;
    private float savedPosY;
    private float savedPosZ;
    
    private float[] tempQuat;
    /**
     * Cyclic next axis, so any axis chosen as largest gives the other two in order: 2 gives 0,
     * then 1.
     */
    private int[] axisNext = new int[] {1, 2, 0};
    
    /**
     * Timestamps of the target frame and of the frame before it; both are 0 until playback reads a
     * frame.
     */
    private long nextTime;
    private long prevTime;
    private long lastRecordTime;
    private long minInterval;
    private long duration;
    /**
     * Recording cutoff: frames with time at or above it are dropped. It is set to duration, or to
     * 0 by record.
     */
    private long nextRecordTime;
    private int gapA;
    private int gapB;
    private int countA;
    private int countB;
    
    /**
     * maxDuration is both the initial cutoff and the value the cutoff is restored to.
     */
    public PoseRecorder(long interval, long maxDuration)
    {
        minInterval = interval;
        nextRecordTime = maxDuration;
        duration = maxDuration;
        recordBuffer = null;
        recordStream = null;
        playbackStream = null;
        playbackBuffer = null;
        tempQuat = new float[4];
        lastRecordTime = 0L;
        countA = 0;
        countB = 0;
    }
    
    /**
     * Converts the matrix the same way recordFrame does, stores it as both the current and the
     * saved pose, and restarts timing and the cutoff. Recorded frames and readers are kept.
     */
    public final void setFromMatrix(float[] mat)
    {
        float trace = mat[0] + mat[4] + mat[8];
        
        // In the trace branch s = sqrt(trace + 1) equals 2w; the identity gives trace 3, s 2, w 1
        // and x, y, z all 0.
        if (trace > 0.0f)
        {
            float s = (float) Math.sqrt((double) (trace + 1.0f));
            qw = s / 2.0f;
            s = 0.5f / s;
            qx = (mat[7] - mat[5]) * s;
            qy = (mat[2] - mat[6]) * s;
            qz = (mat[3] - mat[1]) * s;
        }
        else
        {
            // Otherwise the largest diagonal element chooses col, which keeps the square-root
            // argument as large as possible; row and col2 are the other two axes.
            int col = 0;
            
            if (mat[4] > mat[0])
            {
                col = 1;
            }
            
            if (mat[8] > mat[col << 2])
            {
                col = 2;
            }
            
            int row = axisNext[col];
            int col2 = axisNext[row];
            float s = (float) Math.sqrt((double) (mat[col << 2] - (mat[row << 2] + mat[col2 << 2]) + 1.0D));
            tempQuat[col] = s * 0.5f;
            
            // An s of exactly 0 is left as it is, so the other components become 0 instead of
            // dividing by zero.
            if (s != 0.0D)
            {
                s = 0.5f / s;
            }
            
            tempQuat[3] = (mat[row + col2 * 3] - mat[col2 + row * 3]) * s;
            tempQuat[row] = (mat[col + row * 3] + mat[row + col * 3]) * s;
            tempQuat[col2] = (mat[col + col2 * 3] + mat[col2 + col * 3]) * s;
            qx = tempQuat[0];
            qy = tempQuat[1];
            qz = tempQuat[2];
            qw = tempQuat[3];
        }
        
        float magnitude = (float) Math.sqrt((double) (qx * qx + qy * qy + qz * qz + qw * qw));
        qx /= magnitude;
        qy /= magnitude;
        qz /= magnitude;
        qw /= magnitude;
        savedQx = qx;
        savedQy = qy;
        savedQz = qz;
        savedQw = qw;
        savedPosX = posX = mat[9];
        savedPosY = posY = mat[10];
        savedPosZ = posZ = mat[11];
        prevTime = 0L;
        nextTime = 0L;
        nextRecordTime = duration;
        countB = 0;
        countA = 0;
    }
    
    /**
     * Drops both streams, so the next accepted frame starts a new buffer; the saved pose, countA
     * and countB are left untouched.
     */
    public final void reset(byte[] data)
    {
        recordBuffer = null;
        recordStream = null;
        playbackStream = null;
        playbackBuffer = null;
        prevTime = 0L;
        nextTime = 0L;
        lastRecordTime = 0L;
        nextRecordTime = duration;
    }
    
    /**
     * Forces one frame: setting lastRecordTime to time − minInterval makes the throttle pass
     * exactly, though time must still be below the current cutoff. The cutoff then drops to 0,
     * blocking every later frame at a non-negative time until setFromMatrix, reset or rewind
     * restores it.
     */
    public final void record(float[] mat, long time, int gA, int gB, int cA, int cB, int extra)
    {
        lastRecordTime = time - minInterval;
        recordFrame(mat, time, gA, gB, cA, cB, extra);
        nextRecordTime = 0L;
    }
    
    /**
     * Each accepted frame adds 50 bytes: 7 × 4 for the floats, 8 for the time, 2 single bytes and
     * 3 × 4 for the ints.
     */
    public final void recordFrame(float[] mat, long time, int gA, int gB, int cA, int cB, int extra)
    {
        float trace = mat[0] + mat[4] + mat[8];
        
        // Beyond the cutoff, a frame less than minInterval after the last one is skipped: with
        // interval 100 and the last frame at 1000, 1050 is skipped and 1100 is kept.
        if (time >= nextRecordTime)
        {
            return;
        }
        else if (time >= nextRecordTime || (time - lastRecordTime < minInterval))
        {
            return;
        }
        else
        {
            // Set before writing, so the interval counts from this frame even if the write fails.
            lastRecordTime = time;
            
            // The first frame of a new buffer drops any reader, so interpolate builds a fresh copy
            // of the bytes that includes it.
            if (recordBuffer == null)
            {
                recordBuffer = new ByteArrayOutputStream();
                recordStream = new DataOutputStream(recordBuffer);
                playbackStream = null;
                playbackBuffer = null;
            }
            
            if (trace > 0.0f)
            {
                float s = (float) Math.sqrt((double) (trace + 1.0f));
                qw = s / 2.0f;
                s = 0.5f / s;
                qx = (mat[7] - mat[5]) * s;
                qy = (mat[2] - mat[6]) * s;
                qz = (mat[3] - mat[1]) * s;
            }
            else
            {
                int col = 0;
                
                if (mat[4] > mat[0])
                {
                    col = 1;
                }
                
                if (mat[8] > mat[col << 2])
                {
                    col = 2;
                }
                
                int row = axisNext[col];
                int col2 = axisNext[row];
                float s = (float) Math.sqrt((double) (mat[col << 2] - (mat[row << 2] + mat[col2 << 2]) + 1.0D));
                tempQuat[col] = s * 0.5f;
                
                if (s != 0.0D)
                {
                    s = 0.5f / s;
                }
                
                tempQuat[3] = (mat[row + col2 * 3] - mat[col2 + row * 3]) * s;
                tempQuat[row] = (mat[col + row * 3] + mat[row + col * 3]) * s;
                tempQuat[col2] = (mat[col + col2 * 3] + mat[col2 + col * 3]) * s;
                qx = tempQuat[0];
                qy = tempQuat[1];
                qz = tempQuat[2];
                qw = tempQuat[3];
            }
            
            float magnitude = (float) Math.sqrt((double) (qx * qx + qy * qy + qz * qz + qw * qw));
            qx /= magnitude;
            qy /= magnitude;
            qz /= magnitude;
            qw /= magnitude;
            
            // frame layout: quaternion, position, time, two gaps, three ints
            try
            {
                recordStream.writeInt(Float.floatToIntBits(qx));
                recordStream.writeInt(Float.floatToIntBits(qy));
                recordStream.writeInt(Float.floatToIntBits(qz));
                recordStream.writeInt(Float.floatToIntBits(qw));
                recordStream.writeInt(Float.floatToIntBits(mat[9]));
                recordStream.writeInt(Float.floatToIntBits(mat[10]));
                recordStream.writeInt(Float.floatToIntBits(mat[11]));
                recordStream.writeLong(time);
                // Integer division then a single byte: 23 is stored as 4 and read back as 20, and
                // gA / 5 must lie in −128..127 or it wraps.
                recordStream.writeByte(gA / 5);
                recordStream.writeByte(gB / 5);
                recordStream.writeInt(cA);
                recordStream.writeInt(cB);
                recordStream.writeInt(extra);
            }
            catch (Exception ex)
            {
                ex.getMessage();
            }
            
            return;
        }
    }
    
    /**
     * Builds a reader over the recorded bytes if none exists, moves it to its start, and restores
     * the saved pose and timing so the next interpolate replays from the beginning.
     */
    public final void rewind()
    {
        // An existing reader is kept, so frames recorded after it was built are not in the replay.
        if (playbackStream == null && recordBuffer != null)
        {
            playbackBuffer = new ByteArrayInputStream(recordBuffer.toByteArray());
            playbackStream = new DataInputStream(playbackBuffer);
        }
        
        if (playbackStream != null)
        {
            try
            {
                // A ByteArrayInputStream's default mark is 0, so reset returns to the first frame.
                playbackStream.reset();
            }
            catch (Exception ex)
            {
                ex.getMessage();
            }
        }
        
        qx = savedQx;
        qy = savedQy;
        qz = savedQz;
        qw = savedQw;
        posX = savedPosX;
        posY = savedPosY;
        posZ = savedPosZ;
        nextTime = 0L;
        prevTime = 0L;
        lastRecordTime = 0L;
        nextRecordTime = duration;
        countB = 0;
        countA = 0;
    }
    
    /**
     * Reads forward only: each call advances through frames until the target's time reaches time,
     * then blends. A time earlier than the segment start gives t below 0 and extrapolates, so
     * replaying from the start needs rewind.
     */
    public final float[] interpolate(float[] out, long time)
    {
        if (playbackBuffer == null && recordBuffer == null)
        {
            return out;
        }
        else
        {
            try
            {
                // Once the final frame is passed, only out[10] is written, as −10000.
                if (playbackStream != null && nextTime < time && playbackStream.available() == 0)
                {
                    out[10] = -10000.0f;
                    return out;
                }
                else if (playbackBuffer == null && recordBuffer != null)
                {
                    // Lazily copies the recorded bytes on the first call.
                    playbackBuffer = new ByteArrayInputStream(recordBuffer.toByteArray());
                    playbackStream = new DataInputStream(playbackBuffer);
                }
                
                if (nextTime < time && playbackStream.available() == 0)
                {
                    out[10] = -10000.0f;
                    return out;
                }
                else if (nextTime < time)
                {
                    startX = interpX = qx;
                    startY = interpY = qy;
                    startZ = interpZ = qz;
                    startW = interpW = qw;
                    startPosX = posX;
                    startPosY = posY;
                    startPosZ = posZ;
                    prevTime = nextTime;
                    
                    qx = Float.intBitsToFloat(playbackStream.readInt());
                    qy = Float.intBitsToFloat(playbackStream.readInt());
                    qz = Float.intBitsToFloat(playbackStream.readInt());
                    qw = Float.intBitsToFloat(playbackStream.readInt());
                    posX = Float.intBitsToFloat(playbackStream.readInt());
                    posY = Float.intBitsToFloat(playbackStream.readInt());
                    posZ = Float.intBitsToFloat(playbackStream.readInt());
                    nextTime = playbackStream.readLong();
                    gapA = playbackStream.readByte() * 5;
                    gapB = playbackStream.readByte() * 5;
                    countA = playbackStream.readInt();
                    countB = playbackStream.readInt();
                    // The last int is read only to step over it to the next frame.
                    playbackStream.readInt();
                    return interpolate(out, time);
                }
                else
                {
                    // Fraction of the segment elapsed: prevTime 100, nextTime 300 and time 150
                    // give 0.25. Equal times give 1, avoiding a division by zero.
                    float t = nextTime == prevTime ? 1.0f : (float)(time - prevTime) / (float)(nextTime - prevTime);
                    // q and −q are the same rotation, so a negative dot between the last blend and
                    // the target blends toward −q instead, taking the shorter arc.
                    float dot = interpX * qx + interpY * qy + interpZ * qz + interpW * qw;
                    
                    if (dot < 0.0f)
                    {
                        interpX = startX - t * (qx + startX);
                        interpY = startY - t * (qy + startY);
                        interpZ = startZ - t * (qz + startZ);
                        interpW = startW - t * (qw + startW);
                    }
                    else
                    {
                        interpX = startX + t * (qx - startX);
                        interpY = startY + t * (qy - startY);
                        interpZ = startZ + t * (qz - startZ);
                        interpW = startW + t * (qw - startW);
                    }
                    
                    // This normalised linear blend does not keep a constant angular speed; the
                    // division restores unit length.
                    float magnitude = (float) Math.sqrt((double) (interpX * interpX + interpY * interpY + interpZ * interpZ + interpW * interpW));
                    interpX /= magnitude;
                    interpY /= magnitude;
                    interpZ /= magnitude;
                    interpW /= magnitude;
                    interpPosX = startPosX + t * (posX - startPosX);
                    interpPosY = startPosY + t * (posY - startPosY);
                    interpPosZ = startPosZ + t * (posZ - startPosZ);
                    double xx = interpX * interpX;
                    double xy = interpX * interpY;
                    double xz = interpX * interpZ;
                    double xw = interpX * interpW;
                    double yy = interpY * interpY;
                    double yz = interpY * interpZ;
                    double yw = interpY * interpW;
                    double zz = interpZ * interpZ;
                    double zw = interpZ * interpW;
                    // Unit quaternion to rotation matrix, in the same element order recordFrame
                    // reads, so a recorded frame replays as the matrix it was given.
                    out[0] = (float)(1.0D - 2.0D * (yy + zz));
                    out[1] = (float)(2.0D * (xy - zw));
                    out[2] = (float)(2.0D * (xz + yw));
                    out[3] = (float)(2.0D * (xy + zw));
                    out[4] = (float)(1.0D - 2.0D * (xx + zz));
                    out[5] = (float)(2.0D * (yz - xw));
                    out[6] = (float)(2.0D * (xz - yw));
                    out[7] = (float)(2.0D * (yz + xw));
                    out[8] = (float)(1.0D - 2.0D * (xx + yy));
                    out[9] = interpPosX;
                    out[10] = interpPosY;
                    out[11] = interpPosZ;
                }
            }
            catch (Exception ex)
            {
                ex.getMessage();
            }
            
            return out;
        }
    }
    
    /**
     * The gap is decoded as byte × 5, then multiplied by 500: stored byte 4 gives 20, then 10000.
     */
    public final float getGapA()
    {
        return gapA * 500.0f;
    }
    
    public final int getCountA()
    {
        return countA;
    }
    
    public final int getCountB()
    {
        return countB;
    }
}
