/**
 * The mission stage's name for the background billboards (Billboard3D), with its names for the
 * billboard frames: the base layout, the course layout and twelve extra layouts.
 */
public final class SceneryLayer extends Billboard3D {
    public static final int[] BASE_LAYOUT = frameRectA;
    public static final int[] COURSE_LAYOUT = frameRectB;
    public static final int[] EXTRA_LAYOUT_0 = frameRectC;
    public static final int[] EXTRA_LAYOUT_1 = frameRectD;
    public static final int[] EXTRA_LAYOUT_2 = frameRectE;
    public static final int[] EXTRA_LAYOUT_3 = frameRectF;
    public static final int[] EXTRA_LAYOUT_4 = frameRectG;
    public static final int[] EXTRA_LAYOUT_5 = frameRectH;
    public static final int[] EXTRA_LAYOUT_6 = frameRectI;
    public static final int[] EXTRA_LAYOUT_7 = frameRectJ;
    public static final int[] EXTRA_LAYOUT_8 = frameRectK;
    public static final int[] EXTRA_LAYOUT_9 = frameRectL;
    public static final int[] EXTRA_LAYOUT_10 = frameRectM;
    public static final int[] EXTRA_LAYOUT_11 = frameRectN;

    public SceneryLayer(int[] frame, int slot, boolean big) {
        super(frame, slot, big);
    }

    public SceneryLayer(int[] frame) {
        super(frame);
    }

    public static void initialize() {
        resetSlots();
    }
}
