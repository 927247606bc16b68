public final class VehicleSpec implements ModelData2 {

    private int firstOption;
    private int frameCount;
    private int figureId = 14;
    private int secondOption;
    private int textureId;
    private int[] keyframes = new int[] {
        0, 0, 0, -2048, 4096, 0, 0, 512, -512, 4096,
        0, 0, 2048, 4096, 0, 0, 511, -512
    };

    public VehicleSpec() {
        textureId = 13;
        frameCount = 40;
    }

    public final int getTextureId() {
        return textureId;
    }

    public final int getFirstOption() {
        return 0;
    }

    public final int getSecondOption() {
        return 0;
    }

    public final int getFigureId() {
        return figureId;
    }

    public final int getFrameCount() {
        return frameCount;
    }

    public final int[] getKeyframes() {
        return keyframes;
    }

    public final int[] getEmitCount() {
        return null;
    }

    public final int[] getPartIds() {
        return null;
    }

    public final int[] getPartRotations() {
        return null;
    }

    public final int[] getPartPositions() {
        return null;
    }

    public final int[] getRotation() {
        return null;
    }

    public final int[] getScale() {
        return null;
    }

    public final int[] getTranslation() {
        return null;
    }

    public final void release() {
        keyframes = null;
    }
}
