package com.km.cutpaste.crazaart.collageedit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.km.cutpaste.crazaart.cache.CollageSession;
import com.km.cutpaste.crazaart.collageedit.model.ImageElement;
import com.km.cutpaste.crazaart.drawing.DrawingActivity;
import com.km.cutpaste.crazaart.jsonutil.ImageObjectTemplate;
import com.km.cutpaste.crazaart.jsonutil.TemplateJsonLoader;
import com.km.cutpaste.crazaart.jsonutil.TemplateStyle;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.PreferenceHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Collections;

/**
 * The collage editor's saved picture: what the session's layers draw inside the canvas frame,
 * in the session's order.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewEditCollageTest {

    /** A quarter of the bundled template's 1080x1920 portrait style. */
    private static final int W = 270;
    private static final int H = 480;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private StickerViewEditCollage view;

    @Before
    public void setUp() {
        CollageSession.getInstance().reset();
        view = new StickerViewEditCollage(context);
        layout(view);
        view.setFrameRect(new RectF(0, 0, W, H));
    }

    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, W, H);
    }

    private static Bitmap filled(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /** Adds the picture as the editor does a template image: appended, then fitted to its rect. */
    private ImageElement addInto(Bitmap picture, RectF rect) {
        ImageElement image = new ImageElement(picture, context.getResources());
        view.addItem(image);
        view.applyFrame(context, rect);
        return image;
    }

    @Test
    public void cutPutIntoTheSwapSlotShowsOnlyInsideTheSlotOfTheSavedImage() throws Exception {
        // A cut-out as the cut screens save it: red, with its top-left quarter cut away.
        Bitmap cut = filled(30, 42, Color.RED);
        for (int x = 0; x < 15; x++) {
            for (int y = 0; y < 21; y++) {
                cut.setPixel(x, y, Color.TRANSPARENT);
            }
        }
        File file = folder.newFile("cut.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            cut.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        TemplateStyle style = TemplateJsonLoader.getAssetTemplates(context).get(0).getStyles().get(0);
        // ImageSelectionScreen writes the picked cut into the template's selectable slot.
        ImageObjectTemplate slot = style.getElements().get(1);
        assertEquals(true, slot.isSelectable());
        slot.setImagePath("file://" + file.getPath());

        // EditCollageScreen lays each template image into its rectangle scaled to the frame.
        float scale = W / (float) style.getWidth();
        for (ImageObjectTemplate object : style.getElements()) {
            String path = object.getImagePath();
            Bitmap picture;
            if (path.contains("file://")) {
                picture = BitmapFactory.decodeFile(path.replace("file://", ""));
            } else {
                try (InputStream in = context.getAssets().open(path)) {
                    picture = BitmapFactory.decodeStream(in);
                }
            }
            addInto(picture, new RectF(object.getLeft() * scale, object.getTop() * scale,
                    object.getRight() * scale, object.getBottom() * scale));
        }

        // The slot is 240,480-840,1320 in the template: 60,120-210,330 in the saved image.
        Bitmap saved = view.getFinalBitmap();
        assertEquals(W, saved.getWidth());
        assertEquals(Color.RED, saved.getPixel(150, 280));
        assertEquals(Color.RED, saved.getPixel(205, 325));
        assertNotEquals(Color.RED, saved.getPixel(215, 280));
        assertNotEquals(Color.RED, saved.getPixel(150, 335));
        // Where the cut is see-through the template's background shows, not the slot's old image.
        assertEquals(saved.getPixel(30, 60), saved.getPixel(80, 150));
    }

    @Test
    public void reversingTheLayersPutsTheOtherOneOnTop() {
        addInto(filled(10, 10, Color.RED), new RectF(0, 0, W, H));
        addInto(filled(10, 10, Color.BLUE), new RectF(50, 50, 150, 150));
        assertEquals(Color.BLUE, view.getFinalBitmap().getPixel(100, 100));

        // The layer list shows the session reversed and writes its order back the same way.
        Collections.reverse(CollageSession.getInstance().getObjects());
        assertEquals(Color.RED, view.getFinalBitmap().getPixel(100, 100));
    }

    @Test
    public void aStrokeDrawnOnTheDrawingScreenShowsInTheSavedCollage() {
        addInto(filled(W, H, Color.WHITE), new RectF(0, 0, W, H));
        // The colour picker saves the pen colour; the layer list opens the drawing screen.
        PreferenceHelper.setColor(context, Color.GREEN);
        DrawingActivity screen = Robolectric.buildActivity(DrawingActivity.class,
                new Intent(context, DrawingActivity.class)).setup().get();
        View drawing = screen.findViewById(R.id.drawingview);

        long t = SystemClock.uptimeMillis();
        float[][] points = {{20, 150}, {100, 150}, {180, 150}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < points.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i, actions[i], points[i][0], points[i][1], 0);
            drawing.dispatchTouchEvent(e);
            e.recycle();
        }
        screen.onClickDone(null);

        Bitmap saved = view.getFinalBitmap();
        assertEquals(Color.GREEN, saved.getPixel(100, 150));
        assertNotEquals(Color.GREEN, saved.getPixel(100, 100));
    }
}
