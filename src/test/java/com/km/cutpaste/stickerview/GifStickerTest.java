package com.km.cutpaste.stickerview;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A GIF sticker shows the next frame on each draw, which plays it as the view repaints.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h470dp-mdpi")
public class GifStickerTest {

    /** A 1x1 GIF of two frames, 100 ms each: red, then blue. */
    private static final byte[] GIF = {
            'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x81, 0, 0,
            (byte) 0xFF, 0, 0, 0, 0, (byte) 0xFF, 0, 0, 0, 0, 0, 0,
            0x21, (byte) 0xF9, 4, 4, 10, 0, 3, 0,
            0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0,
            0x21, (byte) 0xF9, 4, 4, 10, 0, 3, 0,
            0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x4C, 1, 0,
            0x3B};

    @Test
    public void eachDrawShowsTheNextFrame() throws Exception {
        File file = File.createTempFile("sticker", ".gif");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(GIF);
        }
        Resources res = RuntimeEnvironment.getApplication().getResources();
        GifSticker sticker = new GifSticker(file.getPath(), res);
        // Stretched to (100, 200)-(200, 300); the delete icon sits on the top-left corner.
        sticker.load(res, new RectF(100, 200, 200, 300));
        Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);

        sticker.draw(canvas);
        assertEquals(0xFFFF0000, screen.getPixel(180, 280));
        sticker.draw(canvas);
        assertEquals(0xFF0000FF, screen.getPixel(180, 280));
    }
}
