/**
 * Transform node whose bounds carry a scale radius: refreshIfDirty rebuilds the world matrix from
 * the parent's world and the local matrix (or copies local for a root), then sets the bounds
 * centre to the world position and the radius to the largest absolute axis scale times scale.
 */
public abstract class BaseTransformNode extends TransformNode {
    protected int scale;
    public BaseTransformNode() {
        scale = 0;
    }

    public BaseTransformNode(BaseTransformNode source) {
        super(source);
        scale = source.scale;
    }

    public void refreshIfDirty(boolean force) {
        if (dirty || force) {
            if (parent != null) {
                world = parent.world.multiply(local, world);
            } else {
                world.set(local);
            }
            // The shift by 12 divides by 4096; e.g. a largest axis scale of 8192 and scale 10 give
            // a radius of 20.
            int value = FixedMath.max(FixedMath.max(FixedMath.abs(world.getScaleX()), FixedMath.abs(world.getScaleY())), FixedMath.abs(world.getScaleZ())) * scale >> 12;
            bounds.set(world.getX(), world.getY(), world.getZ(), value);
            dirty = false;
            changed = false;
        }
    }

    /**
     * Appends two spaces per depth level after the text, then a newline; e.g. depth 2 turns "a"
     * into "a" plus four spaces and a newline.
     */
    protected final String indent(String text, int depth) {
        for (int i = 0; i < depth; i++) {
            text = new StringBuffer().append(text).append("  ").toString();
        }
        return new StringBuffer().append(text).append("\n").toString();
    }
}
