package com.km.dexatieffects_native;

public class DexatiEffectNativeNdkClass {

	static {
		// The native library loads once, when the class is first used. If the library can't be
		// loaded, the class fails to initialize.
		System.loadLibrary("dexeffects");
	}


	/**
	 * Native blend of a background pixel array and a clip pixel array.
	 *
	 * @return blended image pixels
	 */
	public native static int[] dexEffectNativeBlend(int[] bgPixels, int bgWidth, int bgHeight, int bgRealWidth, int bgRealHeight, int bgX, int bgY, int[] clipPixels, int clipRealWidth, int clipRealHeight, int clipX, int clipY, int mode, int opacity, int flags);

}
