package com.km.cutpaste.camouflage;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;

import com.km.cutpaste.stickerview.TextSticker;
import com.km.cutpaste.stonestatue.effect.EffectBitmapBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Camouflage as CamouflageFragment.refreshEffect builds it: the two crops of the view, the cut at
 * the chosen alpha laid over the ground in OVERLAY mode, shown in the ground's place.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CamouEffectViewBlendTest {

    private static Bitmap solid(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /** Overlay of channel c at alpha a on an opaque channel d (Skia's OVERLAY), in 0..255. */
    private static int overlay(int c, int a, int d) {
        float sa = a / 255f;
        float s = c / 255f * sa;
        float g = d / 255f;
        float blended = 2 * g <= 1 ? 2 * s * g : sa - 2 * (1 - g) * (sa - s);
        return Math.round((blended + g * (1 - sa)) * 255);
    }

    @Test
    public void theCutIsOverlaidOnTheGroundAtTheChosenAlpha() {
        Context context = RuntimeEnvironment.getApplication();
        CamouEffectView view = new CamouEffectView(context);
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 300);
        // A 2:1 ground is fitted to the width: 200x100, 100 px from the top.
        int ground = Color.rgb(60, 60, 60);
        view.setBitmap(solid(40, 20, ground));
        TextSticker cut = new TextSticker(solid(10, 10, Color.rgb(200, 150, 40)), context.getResources());
        cut.setFirstLoad(true);
        view.setSingleImage(cut);
        cut.setFirstLoad(false);
        view.applyEdit(context, new RectF(80, 140, 120, 180), true);
        view.setAlphaValue(127);

        view.setEffectBitmap(EffectBitmapBuilder.createEffectBitmap(view.getBGOnScreenCanvas(),
                view.getImageObjectOnScreenCanvas()));
        Bitmap picture = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));

        int hidden = picture.getPixel(100, 160);
        assertEquals(overlay(200, 127, 60), Color.red(hidden), 3);
        assertEquals(overlay(150, 127, 60), Color.green(hidden), 3);
        assertEquals(overlay(40, 127, 60), Color.blue(hidden), 3);
        assertEquals(ground, picture.getPixel(20, 120));
        // Above and below the fitted ground nothing is drawn.
        assertEquals(0, Color.alpha(picture.getPixel(100, 50)));
    }
}
