package com.km.cutpaste.covercreation;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.km.cutpaste.stickerview.ImageSticker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The cover screen sizes this view to the cover's aspect (a Facebook cover, 820x312, shows at
 * 410x156) and saves its final picture: the texture with the stickers, the size of the view.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w600dp-h400dp-mdpi")
public class StickerViewCoverCreationTest {

    @Test
    public void finalPictureIsTheCoverAreaWithItsStickers() {
        Context context = RuntimeEnvironment.getApplication();
        StickerViewCoverCreation view = new StickerViewCoverCreation(context);
        view.measure(View.MeasureSpec.makeMeasureSpec(410, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(156, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 410, 156);
        Bitmap texture = Bitmap.createBitmap(82, 31, Bitmap.Config.ARGB_8888);
        texture.eraseColor(Color.RED);
        view.setTexture(texture);
        Bitmap cut = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        cut.eraseColor(Color.BLUE);
        view.addSticker(new ImageSticker(cut, context.getResources()));
        view.applyToTopSticker(context, new int[]{200, 60});
        // The screen shows the view before the user can save.
        view.draw(new Canvas(Bitmap.createBitmap(410, 156, Bitmap.Config.ARGB_8888)));

        Bitmap cover = view.getFinalBitmap();
        assertEquals(410, cover.getWidth());
        assertEquals(156, cover.getHeight());
        assertEquals(Color.RED, cover.getPixel(5, 5));
        assertEquals(Color.BLUE, cover.getPixel(225, 85));
    }
}
