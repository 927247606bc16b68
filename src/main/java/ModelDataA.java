/**
 * Serves one fixed model's constant data through the ModelData2 getters, returning the internal
 * arrays themselves, so callers share them and any change they make is seen by later callers.
 * getMode and getStep return 14 from depth and width, getSize returns 40, and getWeights, getDelta
 * and getTable return null. After release every array getter returns null.
 */
public final class ModelDataA implements ModelData2
{
    private int height = 40;
    private int offsetX = 0;
    private int width = 14;
    private int offsetY = 0;
    private int depth = 14;
    private int[] vertexData = new int[] {
        0, 0, 0, -2048, 4096, 0, 0, 512, -512, 4096, 0, 0, 2048, 4096, 0, 0, 511, -512
    };
    private int[] indexData = new int[] {
        2013
    };
    private int[] translationData = new int[] {
        0, 0, 0
    };
    private int[] scaleData = new int[] {
        0, 0, 0
    };
    private int[] rotationData = new int[] {
        4096, 4096, 4096
    };
    private int[] normalData = null;
    private int[] uvData = null;
    private int[] colorData = null;

    public final int getMode()
    {
        return depth;
    }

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
        return width;
    }

    public final int getSize()
    {
        return height;
    }

    public final int[] getCoefficients()
    {
        return vertexData;
    }

    public final int[] getSlots()
    {
        return indexData;
    }

    public final int[] getWeights()
    {
        return null;
    }

    public final int[] getDelta()
    {
        return null;
    }

    public final int[] getTable()
    {
        return null;
    }

    /**
     * Each of these three getters returns a field with a different name: getTranslation gives
     * scaleData, getScale gives rotationData and getRotation gives translationData.
     */
    public final int[] getTranslation()
    {
        return scaleData;
    }

    public final int[] getScale()
    {
        return rotationData;
    }

    public final int[] getRotation()
    {
        return translationData;
    }

    /**
     * Later calls to the array getters return null, so release has to come after the last reader.
     */
    public final void release()
    {
        vertexData = null;
        indexData = null;
        translationData = null;
        scaleData = null;
        rotationData = null;
        normalData = null;
        uvData = null;
        colorData = null;
    }
}
