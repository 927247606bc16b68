/**
 * Render list of effect tracks: one is made at construction and addTrack adds more, each with an
 * active flag. attach refreshes an element and the top of the camera's owner chain, then has the
 * element collect its renderables into this list using the head camera. update updates each track,
 * renders it, runs the sequencer if the track is active, then clears it, so effects must be added
 * again every frame through setTrackCommand. The members at the end forward to these.
 */
public final class TrackList {

    private Camera firstNode = null;
    private SceneNode lastNode;
    private EffectList[] tracks;
    private boolean[] trackActive;
    private Sequencer sequencer;


    public TrackList(Sequencer ps) {
        this.tracks = new EffectList[1];
        this.tracks[0] = new EffectList();
        this.trackActive = new boolean[1];
        this.trackActive[0] = true;
        this.sequencer = ps;
    }

    /**
     * Walks the getOwner chain from c to its topmost node and keeps that as lastNode. c must not
     * be null.
     */
    public final void setHead(Camera c) {
        this.firstNode = c;
        this.lastNode = this.firstNode;
        while (this.lastNode.getOwner() != null) {
            this.lastNode = this.lastNode.getOwner();
        }
    }

    public final Camera getHead() {
        return this.firstNode;
    }

    /**
     * The new track's index is the old length, so the first call makes track 1, and it starts
     * active.
     */
    public final void addTrack(boolean c) {
        EffectList[] tmpel = new EffectList[this.tracks.length + 1];
        System.arraycopy(this.tracks, 0, tmpel, 0, this.tracks.length);
        tmpel[this.tracks.length] = new EffectList();
        this.tracks = tmpel;

        boolean[] tmpb = new boolean[this.trackActive.length + 1];
        System.arraycopy(this.trackActive, 0, tmpb, 0, this.trackActive.length);
        tmpb[this.trackActive.length] = true;
        this.trackActive = tmpb;
    }


    public final void attach(SceneNode element) {
        // Until a head camera is set, every attach is skipped.
        if (element == null || this.tracks == null || this.firstNode == null) return;
        element.refresh(false);
        if (this.lastNode != null) {
            this.lastNode.refresh(false);
        } else {
            this.firstNode.refresh(false);
        }
        element.collectRenderables(this.firstNode, this);
    }

    // update & render
    public final void update(long et) {
        for (int i = 0; i < this.tracks.length; i++) {
            this.tracks[i].update(et);
            this.tracks[i].renderAll();
            // The sequencer runs once per active track, so two active tracks run it twice in one
            // update.
            if (this.trackActive[i]) this.sequencer.update();
            // Clearing after rendering leaves each track empty for the next frame.
            this.tracks[i].clear();
        }
    }

    public final void setTrackCommand(int c, BaseEffect entity) {
        // c must be an existing track index, or ArrayIndexOutOfBoundsException is thrown.
        this.tracks[c].add(entity);
    }

    public final boolean accepts(Vector3D2 v) {
        return this.firstNode.projectPoint(v);
    }

    // The names the race scene, the car and the effects use for the render list.
    public final void setCamera(Camera c) { setHead(c); }
    public final Camera getActiveCamera() { return getHead(); }
    public final void setBackdrop(SceneNode node) { attach(node); }
    public final void setRoot(SceneNode node) { attach(node); }
    public final void addChild(SceneNode node) { attach(node); }
    public final void submit(SceneNode node) { attach(node); }
    public final void add(SceneNode node) { attach(node); }
    public final void setTime(long et) { update(et); }
    public final boolean projectVisible(Vector3D2 v) { return accepts(v); }
    public final void attach(int c, BaseEffect entity) { setTrackCommand(c, entity); }
}
