/**
 * Manages a width-by-height grid of tiles, each 4096 world units square. World coordinates map to
 * a cell by rounding, so (v + 2048) >> 12 gives, for example, cell 2 for x = 6200. drawVisible
 * attaches the tiles, player, shadows and tile objects within a square around the camera to a
 * Timeline. heightAt folds a point over the collidables of its tile. setViewport, nextTileObjects
 * and isDone form a cursor: set the view, then call nextTileObjects while isDone is false, and
 * tiles come out row by row.
 */
public final class TileCursor
{
  private int width;
  
  private int height;
  
  private SceneNode2[] tiles;
  
  private SceneNode2 playerSprite;
  
  private SceneNode2 shadowSprite;
  
  private int playerX;
  
  private int playerY;
  
  private Vector3D3 viewPos;
  
  private Collidable[][] tileObjects;
  
  private int[] tileIndex;
  
  private int viewMinX;
  
  private int viewMinY;
  
  private int viewMaxX;
  
  private int viewMaxY;
  
  private int cursorX;
  
  private int cursorY;
  
  private boolean[] dirty;
  
  private SceneNode2[] shadows;
  
  private boolean sortEnabled;
  
  public TileCursor(SceneNode2[] tiles, SceneNode2[] shadows, int[] tileIndex, Collidable[][] tileObjects, int width, int height)
  {
    this.tiles = tiles;
    this.shadows = shadows;
    this.tileIndex = tileIndex;
    this.tileObjects = tileObjects;
    this.cursorX = (this.cursorY = this.viewMaxX = this.viewMaxY = this.viewMinX = this.viewMinY = 0);
    this.width = width;
    this.height = height;
    this.dirty = new boolean[width * height];
    for (int i = 0; i < dirty.length; i++) dirty[i] = true;
    this.viewPos = new Vector3D3();
    this.sortEnabled = false;
  }
  
  public final void drawVisible(Camera2 camera, Timeline timeline, int[][] tileObjects, Tor[] objects, Vector3D3 playerPos, boolean isFirstFrame)
  {
    // The camera position is found by passing viewPos through the inverse of the camera's world
    // transform. The scan square spans 2 * stateGame + 1 cells per side around it, so stateGame 2
    // gives 5x5 cells.
    viewPos = camera.getWorldTransform().transformInverse(viewPos);
    int startX = (viewPos.x + 2048 >> 12) - GameConstants.stateGame;
    int startZ = (viewPos.z + 2048 >> 12) - GameConstants.stateGame;
    
    for (int x = startX; x <= startX + 2 * GameConstants.stateGame; x++)
      for (int z = startZ; z <= startZ + 2 * GameConstants.stateGame; z++)
        if (x >= 0 && x < width && z >= 0 && z < height) {
          int tileIdx = x + z * width;
          if (tiles[tileIdx] != null) {
            timeline.attachUnculled(tiles[tileIdx]);
            // The player and its shadow are drawn only when the player's cell is in range and has
            // a tile.
            if ((x == playerX) && (z == playerY)) {
              if (GameConstants.vibrateOn && GameConstants.fullScreen)
                timeline.attachUnculled(shadowSprite);
              timeline.attachUnculled(playerSprite);
            }
            if (GameConstants.vibrateOn && GameConstants.fullScreen)
              timeline.attachUnculled(shadows[tileIdx]);
          }
          // With sorting on, an object is attached only if it passes the priority test for the
          // current paused state or is visible. Otherwise, every object on the tile is attached.
          if (sortEnabled) {
            // continue skips only this cell's objects and goes on to the next z.
            if ((tileObjects == null) || (tileObjects[tileIdx] == null)) continue;
            for (int k = 0; k < tileObjects[tileIdx].length; k++) {
              if (((GameConstants.paused) && (objects[tileObjects[tileIdx][k]].priority > 100)) || ((!GameConstants.paused) && (objects[tileObjects[tileIdx][k]].priority < 100)) || (objects[tileObjects[tileIdx][k]].isVisible())) {
                int dx = 0;int dz = 0;
                // Objects within 540 units on both axes of the player get setDirection((540 -
                // distance) >> 1). For example, if FixedMath.distance gives 500, the value is 20.
                // This is skipped on the first frame or with no player position.
                if ((!isFirstFrame) && (playerPos != null)) {
                  dx = FixedMath.abs(playerPos.x - objects[tileObjects[tileIdx][k]].getPosition().x);
                  if (dx < 540) {
                    dz = FixedMath.abs(playerPos.z - objects[tileObjects[tileIdx][k]].getPosition().z);
                    if (dz < 540)
                      objects[tileObjects[tileIdx][k]].setDirection(540 - FixedMath.distance(dx, dz) >> 1);
                  }
                }
                objects[tileObjects[tileIdx][k]].attach(timeline);
                if (!isFirstFrame)
                  objects[tileObjects[tileIdx][k]].setSpeed(50);
              }
            }
            
          }
          else if (tileObjects != null) {
            if (tileObjects[tileIdx] == null) continue;
            for (int k = 0; k < tileObjects[tileIdx].length; k++) {
              int dx = 0;int dz = 0;
              if ((!isFirstFrame) && (playerPos != null)) {
                dx = FixedMath.abs(playerPos.x - objects[tileObjects[tileIdx][k]].getPosition().x);
                if (dx < 540) {
                  dz = FixedMath.abs(playerPos.z - objects[tileObjects[tileIdx][k]].getPosition().z);
                  if (dz < 540)
                    objects[tileObjects[tileIdx][k]].setDirection(540 - FixedMath.distance(dx, dz) >> 1);
                }
              }
              objects[tileObjects[tileIdx][k]].attach(timeline);
              if (!isFirstFrame)
                objects[tileObjects[tileIdx][k]].setSpeed(50);
            }
          }
        }
  }
  
  public final void setSortEnabled(boolean sortEnabled)
  {
    this.sortEnabled = sortEnabled;
  }
  
  public final void setPlayer(SceneNode2 playerSprite, SceneNode2 shadowSprite, int playerX, int playerY)
  {
    this.playerSprite = playerSprite;
    this.shadowSprite = shadowSprite;
    this.playerX = playerX;
    this.playerY = playerY;
  }
  
  /**
   * The point's cell is mapped through tileIndex to a collidable list. Each collidable is moved to
   * the cell origin, and adjust folds a running maximum that starts at Integer.MIN_VALUE, which is
   * also what an empty list returns. Any exception, such as a cell off the grid or a null list,
   * returns 0.
   */
  public final int heightAt(int x, int z)
  {
    try {
      int maxY = Integer.MIN_VALUE;
      int tileX = x + 2048 >> 12;
      int tileZ = z + 2048 >> 12;
      Collidable[] objects = tileObjects[tileIndex[(tileX + tileZ * width)]];
      
      for (int i = 0; i < objects.length; i++) {
        objects[i].moveBy(tileX << 12, tileZ << 12);
        maxY = objects[i].adjust(x, z, maxY);
      }
      return maxY;
    } catch (Exception e) {}
    return 0;
  }
  
  /**
   * The view covers 500 units each side of the centre, rounded to cells and clamped to 0..width-1
   * and 0..height-1. The cursor restarts at the top-left cell.
   */
  public final void setViewport(int centerX, int centerZ, int margin)
  {
    viewMinX = (centerX - 500 + 2048 >> 12);
    viewMinY = (centerZ - 500 + 2048 >> 12);
    viewMaxX = (centerX + 500 + 2048 >> 12);
    viewMaxY = (centerZ + 500 + 2048 >> 12);
    
    viewMinX = Math.max(Math.min(viewMinX, width - 1), 0);
    viewMinY = Math.max(Math.min(viewMinY, height - 1), 0);
    viewMaxX = Math.max(Math.min(viewMaxX, width - 1), 0);
    viewMaxY = Math.max(Math.min(viewMaxY, height - 1), 0);
    
    cursorX = viewMinX;
    cursorY = viewMinY;
  }
  
  /**
   * Objects are moved to the cell origin before they are returned. When the cursor is at the end
   * of a row, it wraps to the next row, except on the last row, where it runs past viewMaxX so
   * that isDone turns true. For example, a view from (1,1) to (2,2) yields (1,1), (2,1), (1,2) and
   * (2,2), then cursorX is 3.
   */
  public final Collidable[] nextTileObjects()
  {
    Collidable[] objects = tileObjects[tileIndex[(cursorX + cursorY * width)]];
    
    for (int i = 0; i < objects.length; i++) {
      objects[i].moveBy(cursorX << 12, cursorY << 12);
    }
    if ((cursorX == viewMaxX) && (cursorY < viewMaxY)) {
      cursorX = viewMinX;
      cursorY += 1;
    } else {
      cursorX += 1;
    }
    return objects;
  }
  
  public final boolean isDone() {
    if ((cursorX > viewMaxX) && (cursorY >= viewMaxY)) return true;
    return false;
  }
}
