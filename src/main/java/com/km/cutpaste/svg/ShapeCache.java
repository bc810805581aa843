package com.km.cutpaste.svg;

import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

/**
 * The paths of the last shape ShapeLoader read, one per SVG element, which the cut view scales
 * into its crop rectangle. Callers clear it before each load.
 */
public class ShapeCache {
    public static final String TAG = "ShapeCache";
    public static List<Path> cachedPaths = new ArrayList<>();
}
