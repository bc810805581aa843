/*
 * Maps segmentation class labels to fixed RGB colors and masks bitmaps so only pixels of chosen
 * labels survive. The color map is filled once by the static initializer; loadLabels must run
 * before labelName, pairing each entry of categories with the localized string at the same index
 * in R.array.category_types. keepLabel keeps exact color matches, keepLabels keeps pixels near any
 * of several label colors, and both return a new ARGB_8888 bitmap with every other pixel set to 0,
 * which is fully transparent.
 */
package com.km.cutpaste.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.km.cutpaste.utim.R;

import java.util.HashMap;
import java.util.List;

public class SegmentColors {

	/**
	 * Order must match R.array.category_types, since loadLabels pairs by index; that array needs
	 * at least 21 entries or the loop throws ArrayIndexOutOfBoundsException.
	 */
	public static final String[] categories = { "person",  "background",
			"aeroplane", "bicycle", "bird", "boat", "bottle", "bus", "car", "cat", "chair",
			"cow", "diningtable", "dog", "horse", "motorbike", "pottedplant", "sheep", "sofa",
			"train", "tv" };
	/**
	 * Overwritten on every loadLabels call, while labelNames is built only on the first.
	 */
	public static String[] labels ;
	private static HashMap<String, Integer>  colorByLabel  ;
	private static HashMap<String, String>  labelNames;

	static {
		initColors();
	}
	public static void initColors() {
		// The null check makes repeated calls do nothing.
		if (colorByLabel == null) {
			colorByLabel = new HashMap<>();
			// Color.rgb sets alpha to 255, so every stored color is opaque, e.g. person is
			// 0xFFC08080.
			colorByLabel.put("background", Color.rgb(0, 0, 0));
			colorByLabel.put("aeroplane", Color.rgb(128, 0, 0));
			colorByLabel.put("bicycle", Color.rgb(0, 128, 0));
			colorByLabel.put("bird", Color.rgb(128, 128, 0));
			colorByLabel.put("boat", Color.rgb(0, 0, 128));
			colorByLabel.put("bottle", Color.rgb(128, 0, 128));
			colorByLabel.put("bus", Color.rgb(0, 128, 128));
			colorByLabel.put("car", Color.rgb(128, 128, 128));
			colorByLabel.put("cat", Color.rgb(64, 0, 0));
			colorByLabel.put("chair", Color.rgb(192, 0, 0));
			colorByLabel.put("cow", Color.rgb(64, 128, 0));
			colorByLabel.put("diningtable", Color.rgb(192, 128, 0));
			colorByLabel.put("dog", Color.rgb(64, 0, 128));
			colorByLabel.put("horse", Color.rgb(192, 0, 128));
			colorByLabel.put("motorbike", Color.rgb(64, 128, 128));
			colorByLabel.put("person", Color.rgb(192, 128, 128));
			colorByLabel.put("pottedplant", Color.rgb(0, 64, 0));
			colorByLabel.put("sheep", Color.rgb(128, 64, 0));
			colorByLabel.put("sofa", Color.rgb(0, 192, 0));
			colorByLabel.put("train", Color.rgb(128, 192, 0));
			colorByLabel.put("tv", Color.rgb(0, 64, 128));
		}
	}
	
	public static void  loadLabels(Context context) {
		labels = context.getResources().getStringArray(R.array.category_types);
		
		// Names from the first call stay in the map; later calls update only labels.
		if (labelNames == null) {
			labelNames= new HashMap<String, String>();
			for (int pos = 0; pos < categories.length; pos++) {
				labelNames.put(categories[pos], labels[pos]);
				Log.e("km", "["+categories[pos]+","+labels[pos] + "]");
			}
		}
	}
	
	public static int colorOf(String label) {
		// An unknown label gives null, and unboxing it throws NullPointerException.
		return colorByLabel.get(label);
	}
	
	public static String labelName(String label) {
		// Throws NullPointerException until loadLabels has run; an unknown label returns null.
		return labelNames.get(label);
	}

	
	/**
	 * The full ARGB int is compared, so only an opaque exact match survives, e.g. person pixels at
	 * alpha 255 are kept and the same color at alpha 254 is cleared.
	 */
	public static Bitmap keepLabel(Bitmap bitmap, String label) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];

		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		int keepColor = colorOf(label);
		for (int i = 0; i < pixels.length; i++) {
			if (pixels[i] != keepColor) {
				pixels[i] = 0;
			}
		}
		Bitmap result = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		return result;
	}
	
	/**
	 * With an empty list no pixel matches, so every pixel is cleared.
	 */
	public static Bitmap keepLabels(Bitmap bitmap, List<String> labels) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		int[] keepColors = new int[labels.size()];
		for (int pos = 0; pos < labels.size(); pos++) {
			keepColors[pos] = colorOf(labels.get(pos));
			Log.e("km", "type:"+labels.get(pos)+",color:("+ Color.red(keepColors[pos]) + ","
					+ Color.green(keepColors[pos]) + ","+ Color.blue(keepColors[pos]) + ")");
		}
		for (int i = 0; i < pixels.length; i++) {
			// A pixel is kept only if each channel lies strictly within 5 of some kept color
			boolean isChroma = true;
			for(int color:keepColors) {
				int r = Color.red(color);
				int g = Color.green(color);
				int b = Color.blue(color);
				int cr = Color.red(pixels[i]);
				int cg = Color.green(pixels[i]);
				int cb = Color.blue(pixels[i]);
				// Bounds are exclusive and alpha is ignored; e.g. for r = 128 the range accepts
				// 124 to 132, and for black background r = 0 it accepts 0 to 4.
				ColorRange redRange = new ColorRange(r - 5, r + 5);
				ColorRange greenRange = new ColorRange(g - 5, g + 5);
				ColorRange blueRange = new ColorRange(b - 5, b + 5);
				if (redRange.contains(cr) && greenRange.contains(cg) && blueRange.contains(cb)) {
					isChroma = false;
					break;
				}
			}
			
			if (isChroma) {
				pixels[i] = 0;
			}
		}
		// The source bitmap is left unchanged; the mask goes into a new bitmap.
		Bitmap result = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		return result;
	}
	private static class ColorRange {
		private final int min;
		private final int max;

		public ColorRange(int min, int max) {
			this.min = min;
			this.max = max;
		}

		public boolean contains(int value) {
			// Both ends are excluded, so min and max themselves are outside the range.
			return (value > min && value < max);
		}
	}
}
