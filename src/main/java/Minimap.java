/**
 * Places six textured quads on a line that runs from a point 300 units along the camera's third
 * axis through a point 300 units along a given direction. It then scales their colours by how near
 * the first quad projects to the screen's horizontal centre. updateLighting does the placement and
 * colouring each frame, and draw attaches the quads to a Timeline. clear drops every reference;
 * afterwards only draw stays callable, because it checks for null.
 */
public final class Minimap {
    private ActorBase[] layers;
    private Vector3D3 eyePos;
    private Vector3D3 originPos;
    private Vector3D3 targetPos;
    private Vector3D3 lightDir;
    private int[] layerDistances;
    private int[] layerBrightness;
    
    public Minimap(int p) {
    	// Each quad's offset beyond the target is divided by its entry here, so a larger value
    	// puts the quad closer to the target. Quad 0 is nearest; quad 5 is farthest, at about
    	// 4096000 / 90112 ≈ 45 times quad 0's offset.
    	this.layerDistances = new int[]{4096000, 1024000, 454656, 409600, 135168, 90112};
    	// Base colour per quad, matching the fifth createDefault argument below; it is scaled each
    	// frame by the visibility factor.
    	this.layerBrightness = new int[]{128, 64, 32, 64, 320, 96};
        this.layers = new ActorBase[6];
        this.eyePos = new Vector3D3();
        this.originPos = new Vector3D3();
        this.targetPos = new Vector3D3();
        this.lightDir = new Vector3D3();
        
        for (int i = 0; i < this.layers.length; i++) {
            switch (i) {
                case 0: {
                    this.layers[i] = ActorBase.createDefault(0, 224, 32, 255, 128, 1, (byte) 2);
                    break;
                }
                case 1: {
                    this.layers[i] = ActorBase.createDefault(32, 224, 64, 255, 64, 1, (byte) 2);
                    break;
                }
                case 2: {
                    this.layers[i] = ActorBase.createDefault(0, 224, 32, 255, 32, 1, (byte) 2);
                    break;
                }
                case 3: {
                    this.layers[i] = ActorBase.createDefault(32, 224, 64, 255, 64, 1, (byte) 2);
                    break;
                }
                case 4: {
                    this.layers[i] = ActorBase.createDefault(64, 224, 96, 255, 320, 1, (byte) 2);
                    break;
                }
                case 5: {
                    this.layers[i] = ActorBase.createDefault(0, 224, 32, 255, 96, 1, (byte) 2);
                    break;
                }
            }
            // Every quad gets the same effect, looked up from the terrain texture path, and draw
            // order 3.
            this.layers[i].attachTo(AssetRegistry.getEffect(AssetRegistry.findEffectId(new StringBuffer().append(AssetPaths.texturePath).append("terrain").toString())));
            this.layers[i].setDrawOrder(3);
        }
    }

    public final void updateLighting(Camera2 camera, Vector3D3 vector3i, int p, int width, int height) {
        this.originPos.copyFrom(camera.getWorldTranslation());
        // The rotation entries are fixed point with 4096 as 1.0, so the camera's third axis is
        // scaled to 300 units.
        this.eyePos.set(this.originPos.x + ((camera.getWorldR02() * 300) / 4096), this.originPos.y + ((camera.getWorldR12() * 300) / 4096), this.originPos.z + ((camera.getWorldR22() * 300) / 4096));
        this.targetPos.set(this.originPos.x + ((vector3i.x * 300) / 4096), this.originPos.y + ((vector3i.y * 300) / 4096), this.originPos.z + ((vector3i.z * 300) / 4096));
        this.lightDir.x = this.targetPos.x - this.eyePos.x;
        this.lightDir.y = this.targetPos.y - this.eyePos.y;
        this.lightDir.z = this.targetPos.z - this.eyePos.z;
        // n is the eye-to-target distance, taken from FixedMath.sqrt of the squares shifted down
        // 12 bits and multiplied by 100. It is computed before lightDir is normalized.
        int n = FixedMath.sqrt((((long) this.lightDir.x * this.lightDir.x) >> 12) + (((long) this.lightDir.y * this.lightDir.y) >> 12) + (((long) this.lightDir.z * this.lightDir.z) >> 12)) * 100;
        this.lightDir.normalize(this.lightDir);
        for (int i = 0; i < this.layers.length; i++) {
            this.layers[i].setTranslation(this.targetPos.x + ((this.lightDir.x * n) / this.layerDistances[i]), this.targetPos.y + ((this.lightDir.y * n) / this.layerDistances[i]), this.targetPos.z + ((this.lightDir.z * n) / this.layerDistances[i]));
        }
        int n2 = 0;
        this.targetPos.copyFrom(this.layers[0].getWorldTranslation());
        camera.projectPoint(this.targetPos);
        // The quads count as visible only if the projected z is negative and the point lies inside
        // a 20-pixel margin around the screen. There is no margin below the bottom edge.
        if (this.targetPos.z < 0 && this.targetPos.x > -20 && this.targetPos.x < width + 20 && this.targetPos.y > -20 && this.targetPos.y < height) {
            int n3 = width >> 1;
            // The value peaks where x + 20 equals half the width and falls off linearly. For width
            // 240, x = 100 gives 4096 * 1.3 = 5324 before FixedMath.clamp, and x = 220 gives 0.
            n2 = FixedMath.clamp((int) ((float) (n3 - FixedMath.abs((this.targetPos.x + 20) - n3) << 12) / n3 * 1.3f), 4096);
        }
        // Off-screen quads leave n2 at 0, so every colour becomes 0 and the quads go dark without
        // being detached.
        float n4 = n2 / 4096.0f;
        for (int j = 0; j < this.layers.length; j++) {
            int[] colors = ((PolygonModel2) this.layers[j]).getColors();
            for (int k = 0; k < colors.length; k++) {
                colors[k] = (int) (this.layerBrightness[j] * n4);
            }
        }
    }

    public final void draw(Timeline timeline) {
        if (this.layers != null) {
            for (int i = 0; i < this.layers.length; i++) {
                if (this.layers[i] != null) {
                    timeline.attach(this.layers[i]);
                }
            }
        }
    }

    /**
     * Only refreshes targetPos with quad 0's projected position. The quads and their colours stay
     * unchanged, and both int arguments are unused.
     */
    public final void updateView(Camera2 camera, int p, int p2) {
        this.targetPos.copyFrom(this.layers[0].getWorldTranslation());
        camera.projectPoint(this.targetPos);
    }

    public final void clear() {
        this.layers = null;
        this.eyePos = null;
        this.originPos = null;
        this.targetPos = null;
        this.lightDir = null;
    }
}
