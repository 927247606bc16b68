/**
 * Static helpers that draw menu boxes on Globals.graphics. drawPanel fills the area inset by 2
 * pixels, then draws two nested outlines, the
 * inner one 1 pixel in. drawFrame draws only those outlines, and drawAccent draws a 2-pixel-wide
 * bar inside the left edge. drawStripe outlines the box in the next colour of a 27-entry table
 * that runs through five colours and back, holding each for three calls. The index is shared by
 * all callers, wraps to 0, and restarts with resetStripe.
 */
public final class Cursor {
   private static int backColor = -13948117;
   private static final int[] stripeColors = new int[]{
      -11776,
      -11776,
      -11776,
      -3101952,
      -3101952,
      -3101952,
      -5928958,
      -5928958,
      -5928958,
      -9676544,
      -9676544,
      -9676544,
      -13818624,
      -13818624,
      -13818624,
      -9676544,
      -9676544,
      -9676544,
      -5928958,
      -5928958,
      -5928958,
      -3101952,
      -3101952,
      -3101952,
      -11776,
      -11776,
      -11776
   };
   private static int stripeIndex = 0;

   private Cursor() {
   }

   public static void resetStripe() {
     stripeIndex = 0;
  }

   public static void drawPanel(int x, int y, int width, int height) {
      Globals.graphics.setColor(backColor);
      Globals.graphics.fillRect(x + 2, y + 2, width - 3, height - 3);
      Globals.graphics.setColor(-15198184);
      Globals.graphics.drawRect(x + 1, y + 1, width - 2, height - 2);
      Globals.graphics.setColor(-11908534);
      Globals.graphics.drawRect(x, y, width, height);
   }

   public static void drawFrame(int x, int y, int width, int height) {
      Globals.graphics.setColor(-15198184);
      Globals.graphics.drawRect(x + 1, y + 1, width - 2, height - 2);
      Globals.graphics.setColor(-11908534);
      Globals.graphics.drawRect(x, y, width, height);
   }

   public static void drawAccent(int x, int y, int width, int height) {
      Globals.graphics.setColor(-11776);
      Globals.graphics.drawRect(x + 1, y + 1, 2, height - 2);
   }

   public static void drawStripe(int x, int y, int width, int height) {
      Globals.graphics.setColor(stripeColors[stripeIndex]);
      Globals.graphics.drawRect(x + 1, y + 1, width - 2, height - 2);
     // cycle through the pulsing colours
     if (++stripeIndex >= stripeColors.length) {
       stripeIndex = 0;
    }

  }

   // The callers name these members differently; each one is the member it calls.
   public static void draw(int x, int y, int width, int height) { drawStripe(x, y, width, height); }
   public static void fillRect(int x, int y, int width, int height) { drawStripe(x, y, width, height); }
   public static void drawBox(int x, int y, int width, int height) { drawPanel(x, y, width, height); }
}
