/**
 * Supplies one fixed set of motion data through the ModelData2 accessors: a few scalar settings
 * and several integer tables, all built once in the constructor. Every array getter returns the
 * stored array itself, so all callers share the same instances. After release() the array getters
 * return null, while the scalar getters keep their values.
 */
public final class BounceMotion
    implements ModelData2
{

    public BounceMotion()
    {
        duration = 40;
        startFrame = 0;
        loopCount = 1;
        offset = 0;
        repeatMode = 1;
        // Eighteen entries, handed out by getCoefficients.
        keyframes = (new int[] {
            0, 0, 0, -2048, 4096, 0, 0, 512, -512, 4096, 
            0, 0, 2048, 4096, 0, 0, 511, -512
        });
        channels = (new int[] {
            3
        });
        offsets = (new int[] {
            0, 0, 0
        });
        rotations = (new int[] {
            0, -2048, 0
        });
        scales = (new int[] {
            4915, 4096, 4177
        });
        sizes = (new int[] {
            10, 3, 3, 1, 1
        });
        // The velocities and accelerations tables each hold fifteen entries; getTable returns the
        // first and getDelta the second.
        velocities = (new int[] {
            277, 1139, 1189, 390, 700, 147, -699, 700, 1199, -608, 
            -948, 996, -290, -948, 74
        });
        accelerations = (new int[] {
            0, 0, 0, 0, -2048, 0, 0, -2048, 0, 0, 
            -1024, 0, 0, 0, 0
        });
    }

    /**
     * getSize reports duration (40), getStep reports loopCount (1) and getMode reports repeatMode
     * (1).
     */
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

    /**
     * Hands out the three-entry rotations array under the translation accessor.
     */
    public final int[] getTranslation()
    {
        return rotations;
    }

    public final int[] getScale()
    {
        return scales;
    }

    /**
     * Hands out the three-entry offsets array under the rotation accessor.
     */
    public final int[] getRotation()
    {
        return offsets;
    }

    /**
     * Drops every array reference at once; scalar fields are kept.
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
