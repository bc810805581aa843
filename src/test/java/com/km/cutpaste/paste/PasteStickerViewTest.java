package com.km.cutpaste.paste;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;

import com.km.cutpaste.stickerview.Fingers;
import com.km.cutpaste.stickerview.TextSticker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The paste screen's picture: a red photo as the background sticker at (0, 50)-(300, 250) of a
 * 300x300 view, and a blue 40x40 cut with its corner at (120, 120). The saved picture is the photo
 * as first placed, with the cut where the finger left it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h600dp-mdpi")
public class PasteStickerViewTest {
    private StickerView view;
    private TextSticker photo;

    @Before
    public void setUp() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        view = new StickerView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        RectF photoRect = new RectF(0, 50, 300, 250);
        photo = new TextSticker(solid(150, 100, Color.RED), res);
        photo.setBackground(true);
        photo.load(res, photoRect, true);
        view.setInitialRect(new RectF(photoRect));
        view.addSticker(photo);
        view.addSticker(new TextSticker(solid(40, 40, Color.BLUE), res));
        view.placeSticker(RuntimeEnvironment.getApplication(), true, new int[]{120, 120});
    }

    @Test
    public void savedPictureHasTheCutWhereItWasDragged() {
        new Fingers(view).down(140, 140).move(0, 170, 170).move(0, 200, 200).up();

        Bitmap saved = view.getFinalBitmap();
        assertEquals(Color.BLUE, saved.getPixel(200, 200));
        assertEquals(Color.RED, saved.getPixel(140, 140));
        // Outside the photo nothing is drawn.
        assertEquals(Color.TRANSPARENT, saved.getPixel(150, 20));
    }

    @Test
    public void movingThePhotoKeepsTheCutOnTheSameSpotOfIt() {
        // The photo is dragged 50 px right; the cut stays where it was on screen.
        new Fingers(view).down(200, 200).move(0, 225, 200).move(0, 250, 200).up();

        Bitmap saved = view.getFinalBitmap();
        // The photo is drawn back at its first place, and the cut (screen x 120-160) shifts with
        // it, to x 70-110.
        assertEquals(Color.RED, saved.getPixel(200, 200));
        assertEquals(Color.BLUE, saved.getPixel(90, 140));
        assertEquals(Color.RED, saved.getPixel(140, 140));
    }

    private static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }
}
