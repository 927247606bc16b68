/**
 * Supplies fixed integer scalars and tables through the ModelData2 getters, returning each stored
 * array directly, so callers share it. Its keyframe array has 18 entries, laid out as a triple
 * followed by six values, twice. getMode and getStep both give 4 and getSize gives 40. The getters
 * map to fields under other names, as with the other curve data, and release nulls every array
 * field, after which the array getters return null.
 */
public final class SpriteCurveLite implements ModelData2
{
   private int   frameCount   = 40; 
   private int   offsetX      = 0; 
   private int   degree       = 4; 
   private int   offsetY      = 0; 
   private int   segments     = 4; 
   private int[] keyframes    = new int[] { 
         0, 0, 0, 
         -2048, 4096, 0, 0, 512, -512, 
         4096, 0, 0, 
         2048, 4096, 0, 0, 511, -512 
   }; 
   private int[] limits       = new int[] { 
         30 
   }; 
   private int[] angles       = new int[] { 
         0, 0, 0 
   }; 
   private int[] offsets      = new int[] { 
         0, 0, 0 
   }; 
   private int[] scales       = new int[] { 
         4915, 4096, 4177 
   }; 
   private int[] counts       = new int[] { 
         5, 10, 1, 3, 3 
   }; 
   private int[] coefficients = new int[] { 
         -556, -910, 933, 0, 419, -791, 65, -967, -906,
         -251, 700, -564, 426, 700, -44 
   }; 
   private int[] weights      = new int[] { 
         0, -170, 0, 0, 0, 0, 0, 0, 0, 0, -4096, 0, 0, -4096, 0               
   };
   
   /**
    * Reads segments, which is 4.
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
    * Reads degree, also 4.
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
    * Returns keyframes; the coefficients field is returned by getTable, and the weights field by
    * getDelta.
    */
   public final int[] getCoefficients()
   {
      return this.keyframes;
   }
   public final int[] getSlots()
   {
      return this.limits;
   }
   /**
    * Returns the counts array, not weights.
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
   /**
    * Returns scales, whose three entries differ here, unlike the equal entries of the other curve
    * data.
    */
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
