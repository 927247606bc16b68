/**
 * A grid of tiles in cells 4096 units wide, used both for drawing and for ground queries.
 * collectVisible attaches the non-null tiles in a square around the camera, and heightAt places
 * the probes of one cell and folds them into a height. setRegion, nextCell and isDone walk the
 * cells around a point in row-major order. tileRadius and cellHeights are static, so setDetail and
 * the most recent constructor apply to every grid.
 */
public final class TileGrid {
	public static int tileScale;
	public static int lodLevel;

	private static int tileRadius;
	/**
	 * Static, so each new grid replaces the heights that every instance reads.
	 */
	private static int[] cellHeights;

	private int height;
	private int width;
	private int minX;
	private int minY;
	private int maxX;
	private int maxY;
	private int curX;
	private int curY;
	
	private SceneNode[] tiles;
	private Vector3D2 center;
	private Probe[][] cellModels;
	private short[] cellTypes;
	private boolean[] visible;

	public TileGrid(SceneNode[] tileNodes, short[] cellTypesParam, Probe[][] models, int[] heightData, int gridW, int gridH) {
		tiles = tileNodes;
		cellHeights = heightData;
		cellTypes = cellTypesParam;
		cellModels = models;
		
		// The chained assignment zeroes all six region and cursor fields.
		curY = 0;
		curX = curY;
		maxY = curX;
		maxX = maxY;
		minY = maxX;
		minX = minY;

		width = gridW;
		height = gridH;
		
		visible = new boolean[width * height];
		
		for (int i = 0; i < visible.length; i++)
			visible[i] = true;
		
		center = new Vector3D2();
	}

	public final void collectVisible(Camera camera, TrackList scene) {
		center = camera.transformInverse(center);
		
		// cells are 4096 units wide; round to the nearest cell
		int startX = ((center.x + 2048) >> 12) - tileRadius;
		// With tileRadius 1 and center.x at 10000, the centre column is (12048 >> 12) = 2, so
		// columns 1 to 3 are scanned.
		int startY = ((center.z + 2048) >> 12) - tileRadius;
		
		// The scan covers 2r+1 cells on each axis (r = 3 gives 49 cells); cells outside the grid
		// and null tiles are skipped.
		for (int x = startX; x <= startX + 2 * tileRadius; x++) {
			for (int y = startY; y <= startY + 2 * tileRadius; y++) {
					if (x >= 0 && x < width
							&& y >= 0 && y < height
							&& tiles[x + y * width] != null)
						scene.attach(tiles[x + y * width]);
			}
		}
	}

	public final void setActive(boolean enabled) {
		for (int i = 0; i < tiles.length; i++) {
			if (tiles[i] != null) {
					// Enabling calls update on each tile, while disabling sets render order 2 on
					// it.
					if (enabled)
						tiles[i].update();
					else
						tiles[i].setRenderOrder((byte) 2);
			}
		}
	}

	/**
	 * tileScale is always tileRadius times 4096; any mode other than 1 or 2 gives the smallest
	 * radius, 1.
	 */
	public static void setDetail(byte mode) {
			switch (mode) {
				case 1:
					lodLevel = 5;
					tileScale = 12288;
					tileRadius = 3;
					break;
					
				case 2:
					lodLevel = 5;
					tileScale = 8192;
					tileRadius = 2;
					break;
					
				default:
					lodLevel = 5;
					tileScale = 4096;
					tileRadius = 1;
			}
	}

	public final int heightAt(int worldX, int worldZ) {
		// With no probes in the cell, the result stays Integer.MIN_VALUE; each probe's compute
		// folds its value into the running result.
		int result = Integer.MIN_VALUE;

		int cellX = (worldX + 2048) >> 12;
		int cellZ = (worldZ + 2048) >> 12;
		
		// No clamping is done, so the coordinates must fall inside the grid or the array index
		// fails.
		Probe[] probes = cellModels[cellTypes[cellX + cellZ * width]];
		
		for (int i = 0; i < probes.length; i++) {
			// Each probe is moved to the cell origin and height before it is evaluated.
			probes[i].apply(cellX << 12, cellZ << 12, cellHeights[cellX + cellZ * width]);
			result = probes[i].compute(worldX, worldZ, result);
		}

		return result;
	}

	public final void setRegion(int minWorldX, int minWorldZ, int maxWorldX) {
		// A box 500 units each way around the point is clamped to the grid; x = 10000 gives cells
		// 2 to 3. The third argument is not read.
		minX = (minWorldX - 500 + 2048) >> 12;
		minY = (minWorldZ - 500 + 2048) >> 12;

		maxX = (minWorldX + 500 + 2048) >> 12;
		maxY = (minWorldZ + 500 + 2048) >> 12;

		minX = Math.max(Math.min(minX, width - 1), 0);
		minY = Math.max(Math.min(minY, height - 1), 0);
		
		maxX = Math.max(Math.min(maxX, width - 1), 0);
		maxY = Math.max(Math.min(maxY, height - 1), 0);

		curX = minX;
		curY = minY;
	}

	public final Probe[] nextCell() {
		Probe[] probes = cellModels[cellTypes[curX + curY * width]];
		
		for (int i = 0; i < probes.length; i++) {
			probes[i].apply(curX << 12, curY << 12, cellHeights[curX + curY * width]);
		}
		
		// At the end of a row the cursor wraps to the next row; on the last row curX passes maxX,
		// which isDone detects. With columns 2 to 3 on row 5, it visits (2,5) and (3,5), then curX
		// becomes 4.
		if (curX == maxX && curY < maxY) {
			curX = minX;
			curY += 1;
		} else {
			curX += 1;
		}

		return probes;
	}

	/**
	 * Must be checked before each nextCell, because nextCell does not stop at the end of the
	 * region.
	 */
	public final boolean isDone() {
		if (curX > maxX && curY >= maxY)
			return true;

		return false;
	}

	// The names the race scene and the physics world use.
	public final void draw(Camera camera, TrackList scene) { collectVisible(camera, scene); }
	public final void setPaused(boolean enabled) { setActive(enabled); }
	public final int groundHeight(int worldX, int worldZ) { return heightAt(worldX, worldZ); }
	public final void query(int minWorldX, int minWorldZ, int maxWorldX) { setRegion(minWorldX, minWorldZ, maxWorldX); }
	public final Probe[] next() { return nextCell(); }
}
