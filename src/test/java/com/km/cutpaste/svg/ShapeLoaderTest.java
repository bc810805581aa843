/*
 * Loads the raw star SVG through ShapeLoader and checks that the shape reports 100x100. It also
 * checks that exactly one path lands in ShapeCache, with the given bounds to 0.01.
 */
package com.km.cutpaste.svg;

import static org.junit.Assert.assertEquals;

import android.graphics.RectF;

import com.km.cutpaste.utim.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The star cut reads its outline from the raw SVG the cut view names.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapeLoaderTest {

    @Test
    public void loadsStarOutline() {
        // cachedPaths is static and shared across tests. Clearing it first means the size of 1 and
        // index 0 refer to this load alone.
        ShapeCache.cachedPaths.clear();
        SvgShape shape = ShapeLoader.load(RuntimeEnvironment.getApplication(), R.raw.star1_full);
        assertEquals(100f, shape.getWidth(), 0f);
        assertEquals(100f, shape.getHeight(), 0f);
        assertEquals(1, ShapeCache.cachedPaths.size());
        RectF bounds = new RectF();
        // Passing true asks for exact bounds over the path's curves rather than its control
        // points.
        ShapeCache.cachedPaths.get(0).computeBounds(bounds, true);
        assertEquals(4.3f, bounds.left, 0.01f);
        assertEquals(4f, bounds.top, 0.01f);
        assertEquals(95.7f, bounds.right, 0.01f);
        assertEquals(90.8f, bounds.bottom, 0.01f);
    }
}
