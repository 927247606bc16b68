/**
 * Holds a fixed set of integer parameters for the ModelData2 interface: five scalar settings and
 * eight arrays, each exposed by a getter that returns the field itself. Callers therefore share
 * and can change the same arrays.
 */
public final class PhysicsParams
    implements ModelData2
{

    private int iRegionSize = 40;
    private int iRegionBase = 0;
    private int iRegionStep = 4;
    private int iRegionOffset = 0;
    private int iRegionMode = 4;
    private int[] coefficients = {
        0, 0, 0, -2048, 4096, 0, 0, 512, -511, 4096, 
        0, 0, 2048, 4096, 0, 0, 512, -512
    };
    private int[] slots = {
        29
    };
    private int[] rotation = {
        0, 0, 0
    };
    private int[] translation = {
        0, 0, 0
    };
    private int[] scale = {
        4915, 4096, 4177
    };
    private int[] weights = {
        5, 5, 10, 3, 3
    };
    private int[] table = {
        472, -910, 705, -363, -910, -539, 0, 419, -452, -363, 
        700, -915, 489, 700, 349
    };
    private int[] delta = {
        0, -170, 0, 0, -170, 0, 0, 0, 0, 0, 
        -4096, 0, 0, -4096, 0
    };

    public int getMode()
    {
        return iRegionMode;
    }

    public int getOffset()
    {
        return iRegionOffset;
    }

    public int getBase()
    {
        return iRegionBase;
    }

    public int getStep()
    {
        return iRegionStep;
    }

    public int getSize()
    {
        return iRegionSize;
    }

    /**
     * Returns the live array, not a copy; changes made through it are seen by every later caller.
     */
    public int[] getCoefficients()
    {
        return coefficients;
    }

    public int[] getSlots()
    {
        return slots;
    }

    public int[] getWeights()
    {
        return weights;
    }

    public int[] getDelta()
    {
        return delta;
    }

    public int[] getTable()
    {
        return table;
    }

    public int[] getTranslation()
    {
        return translation;
    }

    public int[] getScale()
    {
        return scale;
    }

    public int[] getRotation()
    {
        return rotation;
    }

    /**
     * After this, every array getter returns null, while the five scalar getters keep their
     * values.
     */
    public void release()
    {
        coefficients = null;
        slots = null;
        rotation = null;
        translation = null;
        scale = null;
        weights = null;
        table = null;
        delta = null;
    }
}
