/**
 * Provides a second fixed motion data set through ModelData2, laid out like BounceMotion but with
 * its own tables: 54 keyframe entries, nonzero offsets and equal scale values. Getters return the
 * stored arrays directly, so a change made by one caller is seen by every later caller until
 * release() nulls them.
 */
public final class SwayMotion
    implements ModelData2
{

    public SwayMotion()
    {
        // Here getStep and getMode both report 5, and getSize reports 40.
        duration = 40;
        startFrame = 0;
        loopCount = 5;
        offset = 0;
        repeatMode = 5;
        // Fifty-four entries, handed out by getCoefficients.
        keyframes = (new int[] {
            0, 0, 0, -2048, 4096, 0, 0, 1024, -1024, 819, 
            0, 0, -1228, 4096, 0, 0, 1024, -1024, 1638, 0, 
            0, -409, 4096, 0, 0, 1024, -1024, 2457, 0, 0, 
            409, 4096, 0, 0, 1024, -1024, 3276, 0, 0, 1228, 
            4096, 0, 0, 1024, -1024, 4096, 0, 0, 2048, 4096, 
            0, 0, 1024, -1024
        });
        channels = (new int[] {
            2003
        });
        // Three entries, returned by getRotation.
        offsets = (new int[] {
            1156, 0, -134
        });
        rotations = (new int[] {
            0, 0, 0
        });
        scales = (new int[] {
            4096, 4096, 4096
        });
        // Five entries, returned by getWeights.
        sizes = (new int[] {
            10, 3, 3, 0, 0
        });
        // The velocities and accelerations tables hold fifteen entries each, for getTable and
        // getDelta.
        velocities = (new int[] {
            573, 1057, -55, -947, 700, -1575, 487, 700, -1575, -1131, 
            75, 104, -498, 75, -1389
        });
        accelerations = (new int[] {
            0, 0, 0, 0, -113, 0, 0, -113, 0, 0, 
            -3527, 0, 0, -3527, 0
        });
    }

    public final int getMode()
    {
        return repeatMode;
    }

    /**
     * Returns the constant 0, whatever the offset field holds.
     */
    public final int getOffset()
    {
        return 0;
    }

    public final int getBase()
    {
        return 0;
    }

    public final int getStep()
    {
        return loopCount;
    }

    public final int getSize()
    {
        return duration;
    }

    public final int[] getCoefficients()
    {
        return keyframes;
    }

    public final int[] getSlots()
    {
        return channels;
    }

    public final int[] getWeights()
    {
        return sizes;
    }

    public final int[] getDelta()
    {
        return accelerations;
    }

    public final int[] getTable()
    {
        return velocities;
    }

    public final int[] getTranslation()
    {
        return rotations;
    }

    public final int[] getScale()
    {
        return scales;
    }

    public final int[] getRotation()
    {
        return offsets;
    }

    /**
     * Nulls all eight arrays, after which every array getter returns null and the scalar getters
     * still work.
     */
    public final void release()
    {
        keyframes = null;
        channels = null;
        offsets = null;
        rotations = null;
        scales = null;
        sizes = null;
        velocities = null;
        accelerations = null;
    }

    private int duration;
    private int startFrame;
    private int loopCount;
    private int offset;
    private int repeatMode;
    private int keyframes[];
    private int channels[];
    private int offsets[];
    private int rotations[];
    private int scales[];
    private int sizes[];
    private int velocities[];
    private int accelerations[];
}
