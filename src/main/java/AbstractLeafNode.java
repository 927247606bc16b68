public abstract class AbstractLeafNode extends Widget2 {
    /** Factor used to compute clip radius from the node's scale. */
    protected int scaleFactor = 0;

    public void refresh(boolean active) {
        if (this.dirty || active) {
            if (this.parent != null) {
                this.scaleMatrix = this.parent.scaleMatrix.cross(this.translationMatrix, this.scaleMatrix);
            } else {
                this.scaleMatrix.copyFrom(this.translationMatrix);
            }

            int x = Math.max(Math.abs(this.scaleMatrix.getScaleX()), Math.abs(this.scaleMatrix.getScaleY()));
            int maxScale = Math.max(x, Math.abs(this.scaleMatrix.getScaleZ()));
            int radius = maxScale * this.scaleFactor >> 12;
            this.clipRect.set(this.scaleMatrix.getX(), this.scaleMatrix.getY(), this.scaleMatrix.getZ(), radius);
            this.dirty = false;
            this.needsLayout = false;
        }
    }

    /**
     * Appends this node's label to the given prefix, indented by depth.
     * @param name The prefix text
     * @param depth The indentation depth
     */
    protected final String describe(String name, int depth) {
        int i = 0;
        while (i < depth) {
            name = name + "  ";
            ++i;
        }
        name = name + "LeafNode" + "\n";


        return name;
    }
}
