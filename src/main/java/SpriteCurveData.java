/**
 * Supplies a fixed set of integer scalars and tables through the ModelData2 getters. Each array
 * getter returns the stored array itself, so callers share it and any change they make. Several
 * getter names differ from the fields they read, as noted below. release nulls every array field,
 * after which the array getters return null while the scalar getters keep their values.
 */
public final class SpriteCurveData implements ModelData2
{
   private int   frameCount   = 40;
   private int   offsetX      = 0;
   private int   degree       = 5;
   private int   offsetY      = 0;
   private int   segments     = 5;
   private int[] keyframes    = new int[]{0,0,0,-2048,4096,0,0,1024,-1024,819,0,0,-1228,4096,0,0,1024,-1024,1638,0,0,-409,4096,0,0,1024,-1024,2457,0,0,409,4096,0,0,1024,-1024,3276,0,0,1228,4096,0,0,1024,-1024,4096,0,0,2048,4096,0,0,1024,-1024};
   private int[] limits       = new int[]{2004};
   private int[] angles       = new int[]{2207,0,-45};
   private int[] offsets      = new int[]{0,0,0};
   private int[] scales       = new int[]{4096,4096,4096};
   private int[] counts       = new int[]{0,0,10,3,3};
   private int[] coefficients = new int[]{-1472,75,703,-709,75,-777,-1170,1057,-504,-947,700,-1170,1473,700,-785};
   private int[] weights      = new int[]{0,-2161,0,0,-2161,0,0,0,0,0,-113,0,0,-113,0};
   
   /**
    * Reads segments, which is 5 here.
    */
   public final int getMode()
   {
      return this.segments;
   }
   public final int getOffset()
   {
      return this.offsetX;
   }
   public final int getBase()
   {
      return this.offsetY;
   }
   /**
    * Reads degree, also 5.
    */
   public final int getStep()
   {
      return this.degree;
   }
   public final int getSize()
   {
      return this.frameCount;
   }
   /**
    * Returns keyframes, not the coefficients field, which is returned by getTable.
    */
   public final int[] getCoefficients()
   {
      return this.keyframes;
   }
   /**
    * Returns limits, a one-element array.
    */
   public final int[] getSlots()
   {
      return this.limits;
   }
   /**
    * Returns counts; the weights field is returned by getDelta.
    */
   public final int[] getWeights()
   {
      return this.counts;
   }
   public final int[] getDelta()
   {
      return this.weights;
   }
   public final int[] getTable()
   {
      return this.coefficients;
   }
   public final int[] getTranslation()
   {
      return this.offsets;
   }
   public final int[] getScale()
   {
      return this.scales;
   }
   public final int[] getRotation()
   {
      return this.angles;
   }
   public final void release()
   {
      this.keyframes    = null;
      this.limits       = null;
      this.angles       = null;
      this.offsets      = null;
      this.scales       = null;
      this.counts       = null;
      this.coefficients = null;
      this.weights      = null;
   }
}
