public interface ModelData2 {
   int getSize();

   int getBase();

   int getStep();

   int getOffset();

   int getMode();

   int[] getCoefficients();

   int[] getSlots();

   int[] getRotation();

   int[] getTranslation();

   int[] getScale();

   int[] getWeights();

   int[] getTable();

   int[] getDelta();

   void release();
}
