/**
 * Builds and draws a layered backdrop for a scene kind. The constructor loads a top mesh, a bottom
 * mesh and up to four decoration meshes, mostly by mesh ids counted up from the kind id, and gives
 * each a render layer; kind 117 instead picks a random number and order of decorations. draw fills
 * the screen with a colour chosen by kind, then renders top, bottom and each non-null decoration
 * in array order. clear drops every mesh reference, and draw reads layers.length, so draw needs a
 * scene that has not been cleared.
 */
public final class BackdropScene {

    private Mesh topLayer;
    private Mesh bottomLayer;
    private Mesh[] layers;
    private boolean dirty;
    private int kind;

    public BackdropScene(int kindId) {
        load(kindId);
    }

    private void load(int kindId) {
        layers = new Mesh[4];
        // Kind 143 is an alias: it loads and draws exactly like 136, and kind keeps the aliased
        // value.
        if (kindId == 143) {
            kindId = 136;
        }
        kind = kindId;
        if (kindId == 117) {
            // Kind 117 reuses the mesh ids of 112: top 112, bottom 113, and decorations taken from
            // 114 to 116.
            int baseIndex = 112;
            topLayer = MeshLoader.load(112);
            bottomLayer = MeshLoader.load(113);
            int[] order = new int[3];
            for (int i = 0; i < order.length; i++) {
                order[i] = i;
            }
            int[] packedOrder = order;
            // Shuffle the decoration order with XOR swaps of two distinct slots.
            int swaps = GameScreen.random.nextInt(8) + 1;
            for (int s = 0; s < swaps; s++) {
                int a = GameScreen.random.nextInt(3);
                int b = 0;
                do {
                    b = GameScreen.random.nextInt(3);
                } while (a == b);
                packedOrder[a] ^= packedOrder[b];
                packedOrder[b] ^= packedOrder[a];
                packedOrder[a] ^= packedOrder[b];
            }
            // Two or three decorations are used, since nextInt(2) is 0 or 1; e.g. order {2,0,1}
            // with range 2 loads meshes 116 and then 114.
            int range = GameScreen.random.nextInt(2) + 2;
            for (int i = 0; i < range; i++) {
                layers[i] = MeshLoader.load(baseIndex + 2 + packedOrder[i]);
                // The first decoration keeps its orientation; later ones are turned by either 0 or
                // 2048 at random.
                if (i != 0) {
                    layers[i].rotate(0, 2048 * GameScreen.random.nextInt(2), 0);
                }
            }
        } else {
            // Other kinds load meshes kindId, kindId+1 and kindId+2; e.g. kind 118 also loads 121
            // and 122 here and 123 as the fourth decoration below.
            topLayer = MeshLoader.load(kindId);
            bottomLayer = MeshLoader.load(kindId + 1);
            layers[0] = MeshLoader.load(kindId + 2);
            if (kindId == 112 || kindId == 118 || kindId == 136 || kindId == 98) {
                layers[1] = MeshLoader.load(kindId + 3);
                layers[2] = MeshLoader.load(kindId + 4);
                if (kindId == 98) {
                    layers[0].rotate(0, 2048, 0);
                    layers[2].rotate(0, 2048, 0);
                }
            } else if (kindId == 132) {
                layers[1] = MeshLoader.load(kindId + 3);
            }
            if (kindId == 118 || kindId == 136) {
                layers[3] = MeshLoader.load(kindId + 5);
            } else if (kindId == 129) {
                layers[1] = MeshLoader.load(142);
            } else {
                layers[3] = null;
            }
        }
        if (topLayer != null) {
            topLayer.layer = 0;
        }
        if (bottomLayer != null) {
            bottomLayer.layer = 1;
        }
        // Kinds 112, 117 and 136 put decorations 0 to 2 on layer 1 with the bottom mesh; other
        // kinds put decoration 0 on layer 3 and decoration 3 on layer 0, leaving the layer of
        // decorations 1 and 2 unchanged.
        if (kindId == 112 || kindId == 117 || kindId == 136) {
            if (layers[0] != null) {
                layers[0].layer = 1;
            }
            if (layers[1] != null) {
                layers[1].layer = 1;
            }
            if (layers[2] != null) {
                layers[2].layer = 1;
            }
        } else {
            if (layers[0] != null) {
                layers[0].layer = 3;
            }
            if (layers[3] != null) {
                layers[3].layer = 0;
            }
        }
        dirty = false;
    }

    public final void draw() {
        // Kinds not listed, such as 118, leave the graphics colour as it was before the fill.
        switch (kind) {
            case 112:
            case 117:
            case 124:
            case 129:
                GameScreen.graphics.setColor(49, 113, 0);
                break;
            case 132:
                GameScreen.graphics.setColor(14094350);
                break;
            case 136:
                GameScreen.graphics.setColor(32, 48, 0);
                break;
            case 98:
                GameScreen.graphics.setColor(214, 222, 231);
                break;
        }
        // The fill covers the whole screen before any mesh is rendered, so it shows as the
        // background colour.
        GameScreen.graphics.fillRect(0, 0, GameScreen.width, GameScreen.height);
        GameScreen.renderer.render(topLayer);
        GameScreen.renderer.render(bottomLayer);
        for (int i = 0; i < layers.length; i++) {
            if (layers[i] != null) {
                GameScreen.renderer.render(layers[i]);
            }
        }
    }

    /**
     * Can be called again: a second call finds layers null and only re-nulls the two meshes.
     */
    public final void clear() {
        if (layers != null) {
            for (int i = 0; i < layers.length; i++) {
                layers[i] = null;
            }
            layers = null;
        }
        bottomLayer = null;
        topLayer = null;
    }
}
