/**
 * Tracks progress along a route of anchor points built from a flat int array read as x, y, z
 * triples. advance tests whether an object lies within 2000 units of the current point on every
 * axis, a cube rather than a sphere. On a hit it hides that point, sets its active2, moves to the
 * next one and shows it. After the last point, getCurrentSegment returns null and advance does
 * nothing. reset calls update on every point and goes back to the first; the three members at the
 * end forward to these.
 */
public final class PathTracker {

    private AnchorPoint[] segments;
    private int currentIndex;
    private boolean looping;

    public PathTracker(int[] points) {
        this.currentIndex = 0;
        this.looping = false;
        // Example: 9 values give 3 anchors. The array length should be a multiple of 3.
        this.segments = new AnchorPoint[points.length / 3];
        for (int i = 0; i < points.length; i += 3) {
            this.segments[i / 3] = new AnchorPoint(points[i], points[i + 1], points[i + 2]);
        }
    }

    public final void reset() {
        for (int i = 0; i < this.segments.length; i++) {
            this.segments[i].update();
        }
        this.currentIndex = 0;
    }

    public final AnchorPoint getCurrentSegment() {
        if (this.currentIndex < this.segments.length) {
            return this.segments[this.currentIndex];
        }
        return null;
    }

    public final AnchorPoint getLastSegment() {
        // With no anchors this throws ArrayIndexOutOfBoundsException.
        return this.segments[this.segments.length - 1];
    }

    public final int getCurrentIndex() {
        return currentIndex;
    }

    public final void advance(int objX, int objY, int objZ) {
        if (this.currentIndex >= this.segments.length) return;
        // Strict bounds: with the point at (0,0,0), an object at (1999,-500,0) hits, but one at
        // (2000,0,0) does not.
        if (objX - this.segments[this.currentIndex].posX < 2000
                && objX - this.segments[this.currentIndex].posX > -2000
                && objY - this.segments[this.currentIndex].posY < 2000
                && objY - this.segments[this.currentIndex].posY > -2000
                && objZ - this.segments[this.currentIndex].posZ < 2000
                && objZ - this.segments[this.currentIndex].posZ > -2000) {
            this.segments[this.currentIndex].setModelVisible(false);
            this.segments[this.currentIndex].active2 = true;
            this.currentIndex++;
            // No model is shown after the last anchor.
            if (this.currentIndex < this.segments.length) {
                this.segments[this.currentIndex].setModelVisible(true);
            }
        }
    }

    // The callers name these members differently; each one is the member it calls.
    public final AnchorPoint getAim() { return getCurrentSegment(); }
    public final void onHit(int objX, int objY, int objZ) { advance(objX, objY, objZ); }
    public final int getValue() { return getCurrentIndex(); }
}
