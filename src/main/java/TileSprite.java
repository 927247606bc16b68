/**
 * Layout data on top of BaseSprite: a width, four frame indices that start at -1, two column
 * arrays and a row count, read and set through plain accessors. The constructor takes y before x
 * but passes x before y to the base class.
 */
public final class TileSprite extends BaseSprite {
   private int width;
   private int frameA;
   private int frameB;
   private int frameC;
   private int frameD;
   private int[] columnsA;
   private int[] columnsB;
   private int rows;

   public TileSprite(int id, int y, int x, int frameWidth, int frameHeight, int width, int imageId, int[] columnsA, int[] columnsB, int rows, int reserved) {
      super(id, x, y, imageId, frameWidth, frameHeight);
      this.width = width;
      this.frameA = -1;
      this.frameB = -1;
      this.frameC = -1;
      this.frameD = -1;
      // The arrays are kept as passed in and handed out by the getters, so a caller's changes show
      // here.
      this.columnsA = columnsA;
      this.columnsB = columnsB;
      this.rows = rows;
   }

   public final int getWidth() {
      return this.width;
   }

   public final void setFrameA(int frame) {
      this.frameA = frame;
   }

   public final int getFrameA() {
      return this.frameA;
   }

   public final void setFrameB(int frame) {
      this.frameB = frame;
   }

   public final int getFrameB() {
      return this.frameB;
   }

   public final boolean isFrameSet() {
      // Checks only frameB. The other three frames may still be -1.
      return this.frameB >= 0;
   }

   public final void setFrameC(int frame) {
      this.frameC = frame;
   }

   public final int getFrameC() {
      return this.frameC;
   }

   public final void setFrameD(int frame) {
      this.frameD = frame;
   }

   public final int getFrameD() {
      return this.frameD;
   }

   public final int[] getColumnsA() {
      return this.columnsA;
   }

   public final int[] getColumnsB() {
      return this.columnsB;
   }

   public final int getRows() {
      return this.rows;
   }

   public final void setRows(int count) {
      this.rows = count;
   }
}
