/**
 * Holds fixed model numbers: scalar getters return constants or fields, and array getters return
 * preset arrays. Several getters return a field under another name: getMode gives height, getStep
 * gives radius, getSize gives maxSpeed, getTranslation gives tangents and getRotation gives
 * normals. release nulls the arrays so later array getters return null.
 */
public final class ModelData implements ModelData2
{

    private int maxSpeed = 40;
    private int offsetX = 0;
    private int radius = 13;
    private int offsetY = 0;
    private int height = 13;
    /**
     * Eighteen values handed out by getCoefficients.
     */
    private int[] vertices =
    {
        0, 0, 0, -2048, 4096, 0, 0, 512, -512, 4096, 0, 0, 2048, 4096, 0, 0, 511, -512
    };
    private int[] indices =
    {
        9
    };
    private int[] normals =
    {
        0, 0, 0
    };
    private int[] tangents =
    {
        0, 0, 0
    };
    private int[] scales =
    {
        4915, 4096, 4200
    };
    /**
     * uvs, faces and boneWeights are never returned; getWeights, getDelta and getTable return null
     * on their own.
     */
    private int[] uvs = null;
    private int[] faces = null;
    private int[] boneWeights = null;

    public final int getMode()
    {
        return height;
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
        return radius;
    }

    public final int getSize()
    {
        return maxSpeed;
    }

    public final int[] getCoefficients()
    {
        return vertices;
    }

    public final int[] getSlots()
    {
        return indices;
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

    public final int[] getTranslation()
    {
        return tangents;
    }

    public final int[] getScale()
    {
        return scales;
    }

    public final int[] getRotation()
    {
        return normals;
    }

    /**
     * Only the arrays are dropped; the scalar getters keep returning their values.
     */
    public final void release()
    {
        vertices = null;
        indices = null;
        normals = null;
        tangents = null;
        scales = null;
        uvs = null;
        faces = null;
        boneWeights = null;
    }
}
