/**
 * Serves one fixed model's constant data through the ModelData2 getters, returning the internal
 * arrays themselves, so callers share them and any change they make is seen by later callers.
 * getMode and getStep return 5 from depth and width, and getSize returns 40. getWeights, getDelta
 * and getTable return faceData, colorData and normalData, and release nulls every array so later
 * getters return null.
 */
public final class ModelDataB implements ModelData2
{
    private int height = 40;
    private int offsetX = 0;
    private int width = 5;
    private int offsetY = 0;
    private int depth = 5;
    private int[] vertexData = new int[] {
        0, 0, 0, -2048, 4096, 0, 0, 1024, -1024, 819, 0, 0, -1228, 4096, 0, 0, 1024, -1024, 1638, 0, 0,
        -409, 4096, 0, 0, 1024, -1024, 2457, 0, 0, 409, 4096, 0, 0, 1024, -1024, 3276, 0, 0, 1228, 4096, 0, 0,
        1024, -1024, 4096, 0, 0, 2048, 4096, 0, 0, 1024, -1024
    };
    private int[] indexData = new int[] {
        2006
    };
    private int[] translationData = new int[] {
        -2405, 0, 0
    };
    private int[] scaleData = new int[] {
        0, 0, 0
    };
    private int[] rotationData = new int[] {
        4096, 4096, 4096
    };
    private int[] faceData = new int[] {
        0, 10, 0, 3, 3
    };
    private int[] normalData = new int[] {
        0xffffff4b, 0x0000004b, 0xfffffa33, 0xfffffcc5, 0x00000421, 0xfffffeb7, 0x000001fd, 0x0000004b, 0x0000051f,
        0xffffff5c, 0x000002bc, 0xffffff68, 0xfffffb77, 0x000002bc, 0xffffff68
    };
    private int[] colorData = new int[] {
        0x00000000, 0xfffff0e4, 0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000, 0xfffff0e4,
        0x00000000, 0x00000000, 0xffffff8f, 0x00000000, 0x00000000, 0xffffff8f, 0x00000000
    };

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

    /**
     * The three getters here map to faceData, colorData and normalData in that order, not to
     * fields of matching names.
     */
    public final int[] getWeights()
    {
        return faceData;
    }

    public final int[] getDelta()
    {
        return colorData;
    }

    public final int[] getTable()
    {
        return normalData;
    }

    /**
     * getTranslation gives scaleData, getScale gives rotationData and getRotation gives
     * translationData.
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

    public final void release()
    {
        vertexData = null;
        indexData = null;
        translationData = null;
        scaleData = null;
        rotationData = null;
        faceData = null;
        normalData = null;
        colorData = null;
    }
}
