package com.km.cutpaste.stickerview;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A selected sticker's control icons sit on its frame's corners and turn with it; an unselected
 * sticker's icons take no tap.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h470dp-mdpi")
public class TextStickerTest {

    @Test
    public void iconsFollowTheTurnedFrameOnlyWhileSelected() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        TextSticker sticker = new TextSticker(Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888), res);
        // Box (110, 220)-(210, 280), centre (160, 250).
        sticker.load(res, new int[]{110, 220});
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));

        sticker.draw(canvas);
        assertFalse(sticker.hitDelete(110, 220));

        sticker.setSelected(true);
        sticker.draw(canvas);
        assertTrue(sticker.hitDelete(110, 220));
        assertTrue(sticker.hitRotate(210, 280));

        // A quarter turn clockwise carries the top-left corner to (190, 200).
        ImageSticker.StickerCallback turn = new ImageSticker.StickerCallback();
        turn.set(160, 250, true, 1, false, 1, 1, true, (float) (Math.PI / 2));
        sticker.setPos(turn);
        sticker.draw(canvas);
        assertTrue(sticker.hitDelete(190, 200));
        assertFalse(sticker.hitDelete(110, 220));
    }
}
