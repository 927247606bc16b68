/**
 * An opponent boat: a boat whose soft body is steered along the course spline by a StageRenderer
 * (stageView) instead of by input. The racer sets its speed each step and calls the renderer's
 * update with the gate it heads for.
 */
public final class StageState extends Boat {
    public StageRenderer stageView;

    public StageState() {
        this.reflected = false;
    }

    public final void init(final int index, final ClothSimulator clothSimulator) {
        try {
            // Exceptions from loading are caught and dropped, so stageView stays null if creation
            // did not finish.
            super.loadBoat(index);
            this.stageView = new StageRenderer(this.width, this.height, this.length, 0, 0, 0, this.rootNode, LevelLoader2.splineTrack);
            if (clothSimulator != null) {
                this.stageView.setEventListener(clothSimulator);
            }
        }
        catch (Exception ex) {}
    }

    protected final void releaseResources() {
        super.releaseResources();
        if (this.stageView != null) {
            this.stageView.dispose();
            this.stageView = null;
        }
    }
}
