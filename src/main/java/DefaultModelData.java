/**
 * Fixed implementation of ModelData2 whose values are all set in field initializers. getOffset and
 * getBase return the literal 0 instead of reading their fields, and the other getters return the
 * field values. The array getters return the internal arrays themselves, so callers share them and
 * any change a caller makes is seen by later calls. release sets every array field to null, after
 * which each array getter returns null while the int getters keep returning their values.
 */
public final class DefaultModelData implements ModelData2 {
   private int size = 40;
   private int offset = 0;
   private int step = 1;
   private int base = 0;
   private int mode = 1;
   private int[] coefficients = new int[]{0, 0, 0, -2048, 4096, 0, 0, 512, -512, 4096, 0, 0, 2048, 4096, 0, 0, 511, -512};
   private int[] slots = new int[]{1};
   private int[] rotation = new int[]{0, 0, 0};
   private int[] translation = new int[]{0, -2048, 0};
   private int[] scale = new int[]{4915, 4096, 4177};
   private int[] weights = new int[]{10, 3, 3, 1, 1, 1};
   private int[] table = new int[]{536, 1139, -197, 254, 700, 1805, 677, 700, -1587, -2391, 150, -764, 1821, 150, -1396, 570, -948, 89};
   private int[] delta = new int[]{0, 0, 0, 0, -2048, 0, 0, -2048, 0, 0, 0, 0, 0, 0, 0, 0, -1024, 0};

   public final int getMode() {
      return this.mode;
   }

   public final int getOffset() {
      return 0;
   }

   public final int getBase() {
      return 0;
   }

   public final int getStep() {
      return this.step;
   }

   public final int getSize() {
      return this.size;
   }

   public final int[] getCoefficients() {
      return this.coefficients;
   }

   public final int[] getSlots() {
      return this.slots;
   }

   public final int[] getWeights() {
      return this.weights;
   }

   public final int[] getDelta() {
      return this.delta;
   }

   public final int[] getTable() {
      return this.table;
   }

   public final int[] getTranslation() {
      return this.translation;
   }

   public final int[] getScale() {
      return this.scale;
   }

   public final int[] getRotation() {
      return this.rotation;
   }

   public final void release() {
      this.coefficients = null;
      this.slots = null;
      this.rotation = null;
      this.translation = null;
      this.scale = null;
      this.weights = null;
      this.table = null;
      this.delta = null;
   }
}
