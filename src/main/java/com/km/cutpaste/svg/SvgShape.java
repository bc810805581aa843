/*
 * Pairs a Path with a width and height, and takes both from the path bounds when no size is given.
 */
package com.km.cutpaste.svg;

import android.graphics.Path;
import android.graphics.RectF;

public class SvgShape {
    private final Path path;
    private final float width;
    private final float height;

    SvgShape(Path path, float baseWidth, float baseHeight) {
        this.path = path;

        RectF bounds = new RectF();
        path.computeBounds(bounds, true);

        float w = baseWidth;
        float h = baseHeight;

        // Without a given size, take it from the path bounds and move the path to the origin
        if (w <= 0 && h <= 0) {
            // E.g. bounds from 10.4 to 30.2 give width ceil(19.8) = 20 and a shift left by 10; the
            // Path passed in is itself moved.
            w = (float) Math.ceil(bounds.width());
            h = (float) Math.ceil(bounds.height());
            path.offset(((float) Math.floor(bounds.left) * -1), (float) Math.floor(bounds.top) * -1);
        }

        width = w;
        height = h;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
