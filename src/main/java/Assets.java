/**
 * The name the HUD gives the resource and screen-scaling helpers: the same static methods as
 * MathUtil2. Game 1 calls the asset registry by this name too: its members below only forward to
 * AssetRegistry (registrations, lazy loading and game 1's nodes: getElement, getTextureSet,
 * disposeElements).
 */
public final class Assets extends MathUtil2 {

	public static void registerEffect(int id, String name) {
		AssetRegistry.registerEffect(id, name);
	}

	public static void registerTextureKind(int id, String name, int radius, int textureId) {
		AssetRegistry.registerTextureKind(id, name, radius, textureId);
	}

	public static void registerTexture(int id, String name, int radius, int textureId, int layer) {
		AssetRegistry.registerTexture(id, name, radius, textureId, layer);
	}

	public static Element getElement(int id) {
		return AssetRegistry.getElement(id);
	}

	public static Element loadAsset(int id) {
		return AssetRegistry.getElement(id);
	}

	public static TextureHolder getTexture(int id) {
		return AssetRegistry.getTextureSet(id);
	}

	public static TextureHolder loadTexture(int id) {
		return AssetRegistry.getTextureSet(id);
	}

	public static TextureHolder getPaint(int id) {
		return AssetRegistry.getTextureSet(id);
	}

	public static void disposeTextures() {
		AssetRegistry.disposeElements();
	}

	public static void clear() {
		AssetRegistry.clear();
	}
}
