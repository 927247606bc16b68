/**
 * An explosion or sparkle effect made of one animated figure. reset shows it and plays its
 * animation once; setPriority hides it again once the animation has ended, and isActive reports
 * whether it is still playing. start disposes of the figure.
 */
public final class Sprite2 implements Animatable {
    private Element node;

    public Sprite2(Element node) {
        this.node = node;
        this.node.onTimer(0);
        this.node.setVisible(false);
    }

    public final Element getNode() {
        return node;
    }

    public final void reset() {
        node.setVisible(true);
        node.onSignal((byte) 1);
    }

    public final void setPriority(int delta) {
        if (!node.isModal()) {
            node.setVisible(false);
        }
    }

    public final boolean isActive() {
        return node != null && node.isModal();
    }

    public final void start() {
        if (node != null) {
            node.dispose();
        }
        node = null;
    }
}
