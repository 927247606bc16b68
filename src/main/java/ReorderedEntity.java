/**
 * Forwards to Entity in the order groupMask, y, x, scale, anchor, flags.
 */
public final class ReorderedEntity extends Entity
{
    public ReorderedEntity(int groupMask, int x, int y, int anchor, int flags, int scale)
    {
        super(groupMask, y, x, scale, anchor, flags);
    }
}
