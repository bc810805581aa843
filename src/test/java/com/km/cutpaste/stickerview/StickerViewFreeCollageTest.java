/*
 * Builds a 300x300 free collage from a tiled red texture, a blue 60x60 cut fitted into a rectangle
 * and a green "WW" text sticker. It draws the collage into a bitmap, writes that bitmap to a PNG
 * and reads it back, then checks a pixel for the texture, a pixel for the cut and a count of green
 * pixels over the text's area. Static helpers lay views out at an exact size or at their own
 * measured size, and they count green pixels inside a clipped region.
 */
package com.km.cutpaste.stickerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;

import com.km.cutpaste.textart.TextArtView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A free collage as the collage screen saves it: the picture drawn into a bitmap and written as a
 * PNG, showing the texture background, a cut and a text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h600dp-mdpi")
public class StickerViewFreeCollageTest {
    /**
     * Gives each run a fresh folder, which JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void savedCollageShowsTextureCutAndText() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StickerViewFreeCollage view = new StickerViewFreeCollage(context);
        // The view gets its 300x300 size before the texture, the cut rectangle and the draw depend
        // on it.
        layout(view, 300, 300);
        Bitmap texture = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        texture.eraseColor(Color.RED);
        view.setTexture(texture);

        Bitmap cut = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        cut.eraseColor(Color.BLUE);
        view.addSticker(new ImageSticker(cut, context.getResources()));
        // The rectangle's centre (200, 200) is where a blue pixel is expected in the saved
        // picture.
        view.applyStickerRect(context, new RectF(150, 150, 250, 250));

        TextArtView textView = new TextArtView(context, null);
        textView.setText("WW");
        textView.setTextSize(60);
        textView.setTextColor(Color.GREEN);
        // An unspecified measure lets the text view size itself to its text, and that size then
        // becomes the sticker's size.
        layout(textView, View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        TextSticker2 text = new TextSticker2(textView.getWidth(), textView.getHeight(), textView, context.getResources());
        text.setText("WW");
        view.addSticker(text);
        // Top-left (10, 20) is the same origin that countGreen scans from below.
        text.initPlacement(context.getResources(), new int[]{10, 20});

        Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        File png = folder.newFile("collage.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the exact colour comparisons after decoding still hold.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Bitmap saved = BitmapFactory.decodeFile(png.getPath());
        // The bottom-left corner lies outside both the cut and the text, so only the texture shows
        // there.
        assertEquals(Color.RED, saved.getPixel(5, 295));
        assertEquals(Color.BLUE, saved.getPixel(200, 200));
        // The test asks for more than 50 green pixels rather than an exact glyph shape.
        assertTrue("no text pixels", countGreen(saved, 10, 20, textView.getWidth(), textView.getHeight()) > 50);
    }

    private static void layout(View view, int width, int height) {
        view.measure(spec(width), spec(height));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    private static int spec(int size) {
        // MeasureSpec.UNSPECIFIED is 0, so passing it selects an unspecified spec of size 0, and
        // any other size is made exact. A requested size of 0 also falls into the first branch.
        return size == View.MeasureSpec.UNSPECIFIED ? View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                : View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    private static int countGreen(Bitmap bitmap, int left, int top, int width, int height) {
        int count = 0;
        // Both loop bounds are clipped to the bitmap, so a text box that runs past the edge does
        // not make getPixel throw.
        for (int y = top; y < Math.min(bitmap.getHeight(), top + height); y++) {
            for (int x = left; x < Math.min(bitmap.getWidth(), left + width); x++) {
                int pixel = bitmap.getPixel(x, y);
                // The test counts a pixel as green when green is over 150 and red is under 100.
                // That leaves out the red texture and the blue cut.
                if (Color.green(pixel) > 150 && Color.red(pixel) < 100) {
                    count++;
                }
            }
        }
        return count;
    }
}
