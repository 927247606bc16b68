/**
 * Root group of the race scene: a component that also holds the camera rigs (emitters). On each
 * refresh the active rigs move and turn their nodes first, then the group recomputes the combined
 * transforms and bounds of its children.
 */
public final class MeshGroup extends Component {
    private Emitter[] emitters = new Emitter[0];

    public final void addChild(Emitter emitter) {
        if (emitter != null) {
            Emitter[] grown = new Emitter[emitters.length + 1];
            System.arraycopy(emitters, 0, grown, 0, emitters.length);
            grown[emitters.length] = emitter;
            emitters = grown;
        }
    }

    public void refresh(boolean forceUpdate) {
        for (int i = 0; i < emitters.length; i++) {
            if (emitters[i].getActive()) {
                emitters[i].applyCamera();
            }
        }
        super.refresh(forceUpdate);
    }
}
