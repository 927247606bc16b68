import javax.microedition.lcdui.Image;

/**
 * Loads a sun image, four flare images and one downscaled glow image, then draws them along the
 * line from the screen centre to a projected sun position. Both draw methods reject points with z
 * at or above zero, or more than one screen size past any edge. They then build a unit direction
 * in 12-bit fixed point and scale it by the distance from the centre. drawSun puts the sun back at
 * the input point; drawFlares spaces each flare and glow at a fraction of that distance on one
 * side of the centre or the other. After release drops the images, both draw methods return early.
 */
public final class LensFlare {
	private Image sunImage;
	private Image[] flareImages;
	private Image glowImage;

	public LensFlare() {
		this.flareImages = new Image[4];
		this.sunImage = MathUtil2.loadImage("/RMP/data/interface/interface240/lensflare/sun.png");

		for (int i = 0; i < this.flareImages.length; i++) {
			this.flareImages[i] = MathUtil2.loadImage("/RMP/data/interface/interface240/lensflare/lens" + i + ".png");
		}

		// The glow is lens1 shrunk to a quarter of the sun image's width and height; a 64×64 sun
		// yields a 16×16 glow.
		int glowWidth = this.sunImage.getWidth() / 4;
		int glowHeight = this.sunImage.getHeight() / 4;
		this.glowImage = MathUtil2.resizeImage(MathUtil2.loadImage("/RMP/data/interface/interface240/lensflare/lens1.png"), glowWidth, glowHeight);
	}

	public final void release() {
		for (int i = 0; this.flareImages != null && i < this.flareImages.length; i++) {
			this.flareImages[i] = null;
		}

		this.flareImages = null;
		this.sunImage = null;
		this.glowImage = null;
	}

	public final void drawSun(Vector3D2 screenPos) {
		int x = screenPos.x;
		int y = screenPos.y;
		int z = screenPos.z;

		if (z >= 0) return;

		// Accepts x strictly between -screenWidth and 2·screenWidth, and y likewise; on a 240-wide
		// screen, x from -239 to 479 passes.
		if (x <= -Game.screenWidth || x >= Game.screenWidth << 1 || y <= -Game.screenHeight || y >= Game.screenHeight << 1)
			return;

		int cx = Game.screenWidth >> 1;
		int cy = Game.screenHeight >> 1;
		int dx = cx - x;
		int dy = cy - y;
		int dist = (int) MathUtil.sqrt((long) (dx * dx + dy * dy));

		// Negating dx gives a vector from the centre toward the point with 12 fractional bits, and
		// dividing by dist makes its length about 4096; for a point 30 px right of centre, dx is
		// -30 and ux = 122880/30 = 4096.
		int ux = -(dx << 12);
		int uy = -(dy << 12);

		// At the exact centre dist is 0, so the division is skipped and every offset below is 0,
		// which puts all images on the centre.
		if (dist > 0) {
			ux /= dist;
			uy /= dist;
		}

		if (this.sunImage == null)
			return;

		// ux*dist>>12 undoes the normalisation, so the sun lands back on the input point, centred
		// on it by anchor 3 (HCENTER|VCENTER).
		Game.graphics.drawImage(this.sunImage, cx + (ux * dist >> 12), cy + (uy * dist >> 12), 3);
	}

	public final void drawFlares(Vector3D2 screenPos) {
		int x = screenPos.x;
		int y = screenPos.y;
		int z = screenPos.z;

		if (z >= 0)
			return;

		if (x <= -Game.screenWidth || x >= Game.screenWidth << 1 || y <= -Game.screenHeight || y >= Game.screenHeight << 1)
			return;

		int cx = Game.screenWidth >> 1;
		int cy = Game.screenHeight >> 1;
		int dx = cx - x;
		int dy = cy - y;
		int dist = (int) MathUtil.sqrt((long) (dx * dx + dy * dy));

		int ux = -(dx << 12);
		int uy = -(dy << 12);

		if (dist > 0) {
			ux /= dist;
			uy /= dist;
		}

		if (this.flareImages == null)
			return;

		// Each index pairs its flare with one glow copy; a plus sign puts an image on the sun's
		// side of the centre and a minus sign opposite it, and each index needs a larger dist
		// (above 2000, 3000, 4000, 5000) before it appears.
		for (int idx = 0; idx < this.flareImages.length; idx++) {
			switch (idx) {

				case 0:
					if (dist > 2000) {
						// Example: dist 2400 with ux 4096 puts flare 0 at cx+1200 and its glow at
						// cx+800.
						Game.graphics.drawImage(this.flareImages[idx], cx + (ux * dist / 2 >> 12), cy + (uy * dist / 2 >> 12), 3);
						if (this.glowImage != null) {
							Game.graphics.drawImage(this.glowImage, cx + (ux * dist / 3 >> 12), cy + (uy * dist / 3 >> 12), 3);
						}
					}
					break;
				case 1:
					if (dist > 3000) {
						Game.graphics.drawImage(this.flareImages[idx], cx + (ux * dist / 8 >> 12), cy + (uy * dist / 8 >> 12), 3);
						if (this.glowImage != null) {
							Game.graphics.drawImage(this.glowImage, cx - (ux * dist / 2 >> 12), cy - (uy * dist / 2 >> 12), 3);
						}
					}
					break;
				case 2:
					if (dist > 4000) {
						Game.graphics.drawImage(this.flareImages[idx], cx - (ux * dist / 4 >> 12), cy - (uy * dist / 4 >> 12), 3);
						if (this.glowImage != null) {
							Game.graphics.drawImage(this.glowImage, cx - (ux * dist / 6 >> 12), cy - (uy * dist / 6 >> 12), 3);
						}
					}
					break;
				case 3:
					if (dist > 5000) {
						Game.graphics.drawImage(this.flareImages[idx], cx - (ux * dist / 7 >> 12), cy - (uy * dist / 7 >> 12), 3);
						if (this.glowImage != null) {
							Game.graphics.drawImage(this.glowImage, cx - (ux * dist / 10 >> 12), cy - (uy * dist / 10 >> 12), 3);
						}
					}
					break;
				default:
					break;
			}
		}
	}
}
