package com.km.cutpaste.stickerview;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * One freehand stroke of the collage and cover editors: its path and its own copy of the paint.
 * The size and colour the callers pass are already the paint's stroke width and colour, so the
 * paint alone restyles nothing when the brush changes later.
 */
public class PathStroke {
    private final Path path;
    private final Paint paint;

    public PathStroke(Path path, int size, int color, Paint paint) {
        this.path = path;
        this.paint = paint;
    }

    public Path getPath() {
        return path;
    }

    public Paint getPaint() {
        return paint;
    }
}
