import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Replay buffer of one boat: a pose (the 12 floats of SoftBody.localCoords) with steering,
 * throttle, speed, rpm and place, stored at most once every step milliseconds up to max
 * milliseconds of race time. sample interpolates the pose at any time of the recording; a
 * sample with -10000 in element 10 means that there is no pose for that time.
 */
public final class ReplayRecorder {
    /** Floats per sample: time, 12 pose values, steering, throttle, speed, rpm, place. */
    private static final int SIZE = 18;

    private final long step;
    private float[] samples;
    private int count;
    private long lastTime;
    private float throttle;
    private int rpm;
    private int speed;

    public ReplayRecorder(long step, long max) {
        this.step = step;
        this.samples = new float[(int) (max / step + 2) * SIZE];
        this.count = 0;
        this.lastTime = -step;
    }

    /** Loads a recording (sample count, then the samples as floats); null empties the buffer. */
    public final void load(byte[] data) {
        count = 0;
        lastTime = -step;
        if (data == null) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            int n = Math.min(in.readInt(), samples.length / SIZE);
            for (int i = 0; i < n * SIZE; i++) {
                samples[i] = in.readFloat();
            }
            count = n;
            if (n > 0) lastTime = (long) samples[(n - 1) * SIZE];
        } catch (Exception e) {
            count = 0;
        }
    }

    /** Starts a new recording with the pose at time 0. */
    public final void start(float[] pose) {
        count = 0;
        lastTime = -step;
        store(pose, 0L, 0.0F, 0.0F, 0, 0, 0);
    }

    public final void record(float[] pose, long time, float steering, float throttle, int speed, int rpm, int place) {
        store(pose, time, steering, throttle, speed, rpm, place);
    }

    /** Records a pose while the boat does not race (before the start or after the finish). */
    public final void recordIdle(float[] pose, long time, float steering, float throttle, int speed, int rpm, int place) {
        store(pose, time, steering, throttle, speed, rpm, place);
    }

    private void store(float[] pose, long time, float steering, float throttle, int speed, int rpm, int place) {
        if (time < lastTime + step || (count + 1) * SIZE > samples.length) {
            return;
        }
        int at = count * SIZE;
        samples[at] = time;
        System.arraycopy(pose, 0, samples, at + 1, 12);
        samples[at + 13] = steering;
        samples[at + 14] = throttle;
        samples[at + 15] = speed;
        samples[at + 16] = rpm;
        samples[at + 17] = place;
        count++;
        lastTime = time;
    }

    /** Goes back to the start of the recording. */
    public final void rewind() {
        throttle = 0.0F;
        rpm = 0;
        speed = 0;
    }

    /** The pose at the given time, interpolated between the two nearest samples. */
    public final float[] sample(float[] pose, long time) {
        if (count == 0 || time < samples[0]) {
            pose[10] = -10000.0F;
            return pose;
        }
        int i = 0;
        while (i < count - 1 && samples[(i + 1) * SIZE] <= time) {
            i++;
        }
        int at = i * SIZE;
        float f = 0.0F;
        if (i < count - 1) {
            float span = samples[at + SIZE] - samples[at];
            f = span > 0.0F ? (time - samples[at]) / span : 0.0F;
            if (f > 1.0F) f = 1.0F;
        }
        int next = i < count - 1 ? at + SIZE : at;
        for (int k = 0; k < 12; k++) {
            pose[k] = samples[at + 1 + k] + (samples[next + 1 + k] - samples[at + 1 + k]) * f;
        }
        throttle = samples[at + 14];
        speed = (int) samples[at + 15];
        rpm = (int) samples[at + 16];
        return pose;
    }

    public final float getThrottle() {
        return throttle;
    }

    public final int getRpm() {
        return rpm;
    }

    public final int getSpeed() {
        return speed;
    }
}
