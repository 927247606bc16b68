/**
 * Read access to a model's integer settings and arrays, plus release. Each default method is an
 * alias that returns exactly one member above; for example, getConnectionFlags returns getSize,
 * getElementPositions returns getRotation, getElementRotations returns getTranslation, and
 * getActorRotations returns getDelta. Implementations supply only the original members.
 */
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

   // ModelInstance's names for the members above.
   default int getConnectionFlags() { return getSize(); }

   default int getSide1Key() { return getBase(); }

   default int getSide2Key() { return getStep(); }

   default int getSide3Key() { return getOffset(); }

   default int getSide4Key() { return getMode(); }

   default int[] getElementIds() { return getSlots(); }

   default int[] getElementPositions() { return getRotation(); }

   default int[] getElementRotations() { return getTranslation(); }

   default int[] getElementScales() { return getScale(); }

   default int[] getActorTypes() { return getWeights(); }

   default int[] getActorPositions() { return getTable(); }

   default int[] getActorRotations() { return getDelta(); }
}
