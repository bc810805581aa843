/*
 * Binds the autobgremover native library on first use of the class; the static native methods take
 * an int pixel array with its width and height and return an int array.
 */
package com.km.autobackgroundremover_native;

public class AutoBgRemoverNdkClass {

    static {
        System.loadLibrary("autobgremover");
    }

    public static native String getUniqueString();
    
    public static native int[] removerFromNdkCleanUp(int pixelsIn[], int binary, int antialias, int width, int height, float threshold);

    public static native int[] removerFromNdk(int pixelsIn[], int width, int height, int center, int feather, float scale);

    public static native int[] CropTransparentArea(int pixelsIn[], int width, int height);
}
