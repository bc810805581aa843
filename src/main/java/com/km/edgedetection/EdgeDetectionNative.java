package com.km.edgedetection;

/**
 * The seed and mask conversions around EdgeConverter's region growing, in plain Java.
 */
public class EdgeDetectionNative {

    /**
     * Turns the seed map drawn by EdgeConverter.drawPathBitmap into sides: green (inside) gives 1,
     * red (outside) -1 and the yellow band along the brush 0, the unknown pixels that separate
     * then assigns to a side.
     */
    public static float[] createSideArrFromRG(int[] argb) {
        float[] side = new float[argb.length];
        for (int i = 0; i < argb.length; i++) {
            int red = (argb[i] >> 16) & 0xFF;
            int green = (argb[i] >> 8) & 0xFF;
            side[i] = (green - red) / 255f;
        }
        return side;
    }

    /**
     * Opaque white where a pixel ended up inside, transparent elsewhere.
     */
    public static int[] getMask(float[] side) {
        int[] mask = new int[side.length];
        for (int i = 0; i < side.length; i++) {
            mask[i] = side[i] > 0 ? 0xFFFFFFFF : 0;
        }
        return mask;
    }
}
