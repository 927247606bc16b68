/**
 * Canyon tile with mesh 27 (canyon06), entered and left on side key 4 like the other canyon
 * tiles. It carries the straight path of its sibling tiles and no units.
 */
public final class GeometryTable
    implements ModelData2
{

    private int iRegionSize = 40;
    private int iRegionBase = 0;
    private int iRegionStep = 4;
    private int iRegionOffset = 0;
    private int iRegionMode = 4;
    /**
     * getCoefficients hands out this array itself, so a caller's changes persist here.
     */
    private int[] coefficients = {
        0, 0, 0, -2048, 4096, 0, 0, 512, -511, 4096,
        0, 0, 2048, 4096, 0, 0, 512, -512
    };
    /**
     * A single slot holding mesh 27.
     */
    private int[] slots = {
        27
    };
    /**
     * Together with translation and scale this is an identity placement: no rotation, no offset
     * and a scale of 4096, which is 1.0 in the engine's fixed point.
     */
    private int[] rotation = {
        0, 0, 0
    };
    private int[] translation = {
        0, 0, 0
    };
    private int[] scale = {
        4096, 4096, 4096
    };
    /**
     * Empty rather than null until release.
     */
    private int[] weights = {};
    private int[] table = {};
    private int[] delta = {};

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

    public void release()
    {
        // Every array getter returns null afterwards, while the int getters keep their values.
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
