/**
 * Keeps a body point from crossing a diagonal edge that spans an axis-aligned box. When the point
 * at body.values[offset + 4] and [offset + 6] lies strictly inside the box, it is moved to the
 * nearest point on the diagonal, but only if that moves it in the direction the edge type allows.
 * Types 0 and 3 use the diagonal from (minX, maxY) to (maxX, minY), and types 1 and 2 the one from
 * (minX, minY) to (maxX, maxY). Types 0 and 1 push only toward smaller x, types 2 and 3 only
 * toward larger. moveBy shifts the box from where it was built.
 */
public final class ClipEdge implements Collidable
{

    private float minX;
    private float initialMinX;
    private float maxX;
    private float initialMaxX;
    private float minY;
    private float initialMinY;
    private float maxY;
    private float initialMaxY;
    private float fDeltaX;
    private float fDeltaY;
    private float fSlope;
    private float fInverseSlope;
    private short sEdgeType;

    public ClipEdge(float minX, float maxX, float minY, float maxY, short edgeType)
    {
        this.minX = minX;
        initialMinX = this.minX;
        this.minY = minY;
        initialMinY = this.minY;
        this.maxX = maxX;
        initialMaxX = this.maxX;
        this.maxY = maxY;
        initialMaxY = this.maxY;
        // Both slopes divide by a side of the box, so width and height must be non-zero.
        fDeltaX = this.maxX - this.minX;
        fDeltaY = this.maxY - this.minY;
        fSlope = fDeltaX / fDeltaY;
        fInverseSlope = fDeltaY / fDeltaX;
        sEdgeType = edgeType;
    }

    public boolean collides(Body body, int offset)
    {
        // only points strictly inside the bounding box are pushed back onto the edge
        if (body.values[offset + 4] > minX && body.values[offset + 4] < maxX
            && body.values[offset + 6] > minY && body.values[offset + 6] < maxY)
        {
            switch (sEdgeType)
            {
                case 0:
                {
                    float fX = body.values[offset + 4];
                    float fY = body.values[offset + 6];
                    // Foot of the perpendicular from the point to the diagonal. For a 0..10 box,
                    // point (8, 8) gives x = (8 - 8 - 10) / -2 = 5 and y = 5, which is left of 8,
                    // so the point moves to (5, 5).
                    float fAdjustedX = (fY - fSlope * fX - (minY + fInverseSlope * maxX)) / (-fInverseSlope - fSlope);
                    float fAdjustedY = -fInverseSlope * fAdjustedX + minY + fInverseSlope * maxX;
                    if (fAdjustedX < fX)
                    {
                        body.values[offset + 4] = fAdjustedX;
                        body.values[offset + 6] = fAdjustedY;
                        // Records which point offset was moved.
                        body.contact = offset;
                    }
                }
                break;

                case 1:
                {
                    float fX = body.values[offset + 4];
                    float fY = body.values[offset + 6];
                    float fAdjustedX = (fY + fSlope * fX - (minY - fInverseSlope * minX)) / (fInverseSlope + fSlope);
                    float fAdjustedY = fInverseSlope * fAdjustedX + minY - fInverseSlope * minX;
                    if (fAdjustedX < fX)
                    {
                        body.values[offset + 4] = fAdjustedX;
                        body.values[offset + 6] = fAdjustedY;
                        body.contact = offset;
                    }
                }
                break;

                case 2:
                {
                    float fX = body.values[offset + 4];
                    float fY = body.values[offset + 6];
                    float fAdjustedX = (fY + fSlope * fX - (minY - fInverseSlope * minX)) / (fInverseSlope + fSlope);
                    float fAdjustedY = fInverseSlope * fAdjustedX + minY - fInverseSlope * minX;
                    if (fAdjustedX > fX)
                    {
                        body.values[offset + 4] = fAdjustedX;
                        body.values[offset + 6] = fAdjustedY;
                        body.contact = offset;
                    }
                }
                break;

                case 3:
                {
                    float fX = body.values[offset + 4];
                    float fY = body.values[offset + 6];
                    float fAdjustedX = (fY - fSlope * fX - (minY + fInverseSlope * maxX)) / (-fInverseSlope - fSlope);
                    float fAdjustedY = -fInverseSlope * fAdjustedX + minY + fInverseSlope * maxX;
                    if (fAdjustedX > fX)
                    {
                        body.values[offset + 4] = fAdjustedX;
                        body.values[offset + 6] = fAdjustedY;
                        body.contact = offset;
                    }
                }
                break;
            }
        }
        // Always false; the effect is the corrected position and the contact field.
        return false;
    }

    /**
     * Offsets apply to the constructor's coordinates rather than adding up, so moveBy(5, 0) twice
     * leaves the box 5 to the right.
     */
    public void moveBy(int x, int y)
    {
        minX = initialMinX + (float)x;
        maxX = initialMaxX + (float)x;
        minY = initialMinY + (float)y;
        maxY = initialMaxY + (float)y;
    }

    public int adjust(int i, int offset, int speed)
    {
        return speed;
    }
}
