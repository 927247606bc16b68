/**
 * Stores up to 1000 points as flat x, y, z floats and treats them as a cubic Hermite curve with
 * Catmull-Rom style tangents. Points go in through addPoint and are discarded by reset.
 * computeLengths must run once the points are final, because it fills the tangents read by
 * getTangent along with the per-segment lengths and the cumulative length fractions. release drops
 * every buffer.
 */
public final class SplinePath
{

    public SplinePath()
    {
        // 3000 floats give room for 1000 points; addPoint writes without a bound check, so a
        // 1001st point throws ArrayIndexOutOfBoundsException.
        points = new float[3000];
        tangents = new float[3000];
        pointCount = 0;
        totalLength = 0.0F;
        segmentLengths = new float[3000];
        cumulativeLengths = new float[3000];
        // sample holds the current curve position in entries 0–2 and its derivative in entries
        // 3–5; previous holds the last position, for the chord lengths.
        sample = new float[6];
        previous = new float[3];
        pointCount = 0;
    }

    public final void release()
    {
        points = null;
        tangents = null;
        segmentLengths = null;
        cumulativeLengths = null;
        sample = null;
        previous = null;
    }

    public final void reset()
    {
        pointCount = 0;
    }

    // Builds central-difference tangents, then measures each Hermite segment by
    // doubling the subdivision count until its length stops changing.
    public final void computeLengths()
    {
        // Both end tangents are zero, and each interior tangent is half the difference of its
        // neighbours; for example, x values 0, 2 and 6 give a tangent x of 3 at the middle point.
        if(pointCount > 1)
        {
            tangents[0] = 0.0F;
            tangents[1] = 0.0F;
            tangents[2] = 0.0F;
            tangents[(pointCount - 1) * 3] = 0.0F;
            tangents[(pointCount - 1) * 3 + 1] = 0.0F;
            tangents[(pointCount - 1) * 3 + 2] = 0.0F;
            for(int i = 1; i < pointCount - 1; i++)
            {
                tangents[i * 3] = 0.5F * (points[(i + 1) * 3] - points[(i - 1) * 3]);
                tangents[i * 3 + 1] = 0.5F * (points[(i + 1) * 3 + 1] - points[(i - 1) * 3 + 1]);
                tangents[i * 3 + 2] = 0.5F * (points[(i + 1) * 3 + 2] - points[(i - 1) * 3 + 2]);
            }

        }
        // Zero or one point gives a total length of 0, and the segment tables are left untouched.
        if(pointCount <= 1)
        {
            totalLength = 0.0F;
            return;
        }
        totalLength = 0.0F;
        for(int i = 0; i < pointCount - 1; i++)
        {
            int steps = 1;
            float change = 1.0F;
            float lastLength = 0.0F;
            // Subdivision counts run 1, 2, 4, and so on. The first pass always continues because
            // lastLength starts at 0, which makes change equal to 1. A zero-length segment gives
            // 0/0, which is NaN, and that also ends the loop because NaN > 0.001 is false.
            for(; change > 0.001; steps <<= 1)
            {
                float step = 1.0F / (float)steps;
                previous[0] = points[i * 3];
                previous[1] = points[i * 3 + 1];
                previous[2] = points[i * 3 + 2];
                segmentLengths[i] = 0.0F;
                for(int k = 1; k <= steps; k++)
                {
                    float t = (float)k * step;
                    float t2 = t * t;
                    float t3 = t2 * t;
                    float h00 = (t3 * 2.0F - 3F * t2) + 1.0F;
                    float h10 = t3 - t2 * 2.0F + t;
                    float h01 = -2F * t3 + 3F * t2;
                    float h11 = t3 - t2;
                    sample[0] = h00 * points[i * 3] + h10 * tangents[i * 3] + h01 * points[(i + 1) * 3] + h11 * tangents[(i + 1) * 3];
                    sample[1] = h00 * points[i * 3 + 1] + h10 * tangents[i * 3 + 1] + h01 * points[(i + 1) * 3 + 1] + h11 * tangents[(i + 1) * 3 + 1];
                    sample[2] = h00 * points[i * 3 + 2] + h10 * tangents[i * 3 + 2] + h01 * points[(i + 1) * 3 + 2] + h11 * tangents[(i + 1) * 3 + 2];
                    float d00 = 6F * t2 - 6F * t;
                    float d10 = 3F * t2 - 4F * t + 1.0F;
                    float d01 = -6F * t2 + 6F * t;
                    float d11 = 3F * t2 - t * 2.0F;
                    sample[3] = d00 * points[i * 3] + d10 * tangents[i * 3] + d01 * points[(i + 1) * 3] + d11 * tangents[(i + 1) * 3];
                    sample[4] = d00 * points[i * 3 + 1] + d10 * tangents[i * 3 + 1] + d01 * points[(i + 1) * 3 + 1] + d11 * tangents[(i + 1) * 3 + 1];
                    sample[5] = d00 * points[i * 3 + 2] + d10 * tangents[i * 3 + 2] + d01 * points[(i + 1) * 3 + 2] + d11 * tangents[(i + 1) * 3 + 2];
                    // Adds the straight distance between consecutive samples, so finer subdivision
                    // approaches the true arc length from below.
                    segmentLengths[i] += Math.sqrt((sample[0] - previous[0]) * (sample[0] - previous[0]) + (sample[1] - previous[1]) * (sample[1] - previous[1]) + (sample[2] - previous[2]) * (sample[2] - previous[2]));
                    previous[0] = sample[0];
                    previous[1] = sample[1];
                    previous[2] = sample[2];
                }

                change = (segmentLengths[i] - lastLength) / segmentLengths[i];
                lastLength = segmentLengths[i];
            }

            totalLength += segmentLengths[i];
        }

        // Each entry is the fraction of the total length reached at the end of that segment;
        // segment lengths 3 and 1 give 0.75 and 1.0.
        for(int i = 0; i < pointCount - 1; i++)
            if(i == 0)
                cumulativeLengths[i] = segmentLengths[i] / totalLength;
            else
                cumulativeLengths[i] = cumulativeLengths[i - 1] + segmentLengths[i] / totalLength;

    }

    public final int getPointCount()
    {
        return pointCount;
    }

    /**
     * An index at or past pointCount, or a component of 3 or more, yields 0.
     */
    public final float getComponent(int index, int component)
    {
        if(index >= pointCount || component >= 3)
        {
            return 0.0F;
        } else
        {
            return points[index * 3 + component];
        }
    }

    /**
     * result needs at least three entries, and it comes back unchanged when the index is out of
     * range.
     */
    public final float[] getPoint(int index, float[] result)
    {
        if(index >= pointCount)
        {
            return result;
        } else
        {
            result[0] = points[index * 3];
            result[1] = points[index * 3 + 1];
            result[2] = points[index * 3 + 2];
            return result;
        }
    }

    /**
     * Builds the horizontal vector (z, 0, x) from the stored tangent and normalizes it in the XZ
     * plane; a tangent with x 3 and z 4 gives (0.8, 0, 0.6). A zero tangent, as at either end,
     * stays (0, 0, 0).
     */
    public final float[] getTangent(int index, float[] result)
    {
        if(index >= pointCount)
        {
            return result;
        }
        result[0] = tangents[index * 3 + 2];
        result[1] = 0.0F;
        result[2] = tangents[index * 3];
        float f;
        if((f = (float)Math.sqrt(result[0] * result[0] + result[2] * result[2])) != 0.0F)
        {
            result[0] /= f;
            result[2] /= f;
        }
        return result;
    }

    public final void addPoint(float x, float y, float z)
    {
        points[pointCount * 3] = x;
        points[pointCount * 3 + 1] = y;
        points[pointCount * 3 + 2] = z;
        pointCount++;
    }

    private float points[];
    private float tangents[];
    private int pointCount;
    private float totalLength;
    private float segmentLengths[];
    private float cumulativeLengths[];
    private float sample[];
    private float previous[];
}
