package com.km.cutpaste.advanceedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.km.cutpaste.cache.EditorConfig;
import com.km.cutpaste.cut.CutPhotoViewerScreen;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Refining a saved cut: the brush erases from the cut, or restores from the photo it was cut from,
 * and saving writes the cut back where it was. It paints the settings' edit background, and
 * shows the magnifier while a stroke is drawn when the setting is on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdvanceEditScreenTest {

    /** Saves a 100x100 cut set as the cut screens do; the cut is opaque red from column left on. */
    private static String saveCut(String stamp, int left) throws Exception {
        new File(EditorConfig.cutDir).mkdirs();
        new File(EditorConfig.advanceCutDir).mkdirs();
        Bitmap cropped = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        for (int x = left; x < 100; x++) {
            for (int y = 0; y < 100; y++) {
                cropped.setPixel(x, y, Color.RED);
            }
        }
        Bitmap original = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        original.eraseColor(Color.GREEN);
        write(cropped, EditorConfig.advanceCutDir + "/" + stamp + "_cropped.png");
        write(original, EditorConfig.advanceCutDir + "/" + stamp + "_original.png");
        String trimmed = EditorConfig.cutDir + "/" + stamp + "_trimmed.png";
        write(Bitmap.createBitmap(cropped, left, 0, 100 - left, 100), trimmed);
        return trimmed;
    }

    private static void write(Bitmap bitmap, String path) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Strokes the brush view at the cut's pixel (x, y); the cut is fitted to the view. */
    private static void stroke(Activity activity, float x, float y) {
        View brush = ((FrameLayout) activity.findViewById(R.id.frame_advance_edit)).getChildAt(0);
        float scale = Math.min(brush.getWidth(), brush.getHeight()) / 100f;
        float vx = (brush.getWidth() - 100 * scale) / 2 + x * scale;
        float vy = (brush.getHeight() - 100 * scale) / 2 + y * scale;
        long now = SystemClock.uptimeMillis();
        brush.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, vx, vy, 0));
        brush.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, vx, vy + 2 * scale, 0));
        brush.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, vx, vy + 2 * scale, 0));
    }

    @Test
    public void erasingFromTheViewerChangesTheSavedCut() throws Exception {
        String trimmed = saveCut("1000", 0);
        // The manual cut opens the viewer with the cut's three files.
        Intent viewerIntent = new Intent(RuntimeEnvironment.getApplication(), CutPhotoViewerScreen.class);
        viewerIntent.putExtra("imgPath", trimmed);
        viewerIntent.putExtra(AdvanceEditScreen.EXTRA_CROPPED_IMAGE_PATH, EditorConfig.advanceCutDir + "/1000_cropped.png");
        viewerIntent.putExtra(AdvanceEditScreen.EXTRA_ORIGINAL_PATH, EditorConfig.advanceCutDir + "/1000_original.png");
        viewerIntent.putExtra(AdvanceEditScreen.EXTRA_TRIMMED_IMAGE_PATH, trimmed);
        CutPhotoViewerScreen viewer = Robolectric.buildActivity(CutPhotoViewerScreen.class, viewerIntent).setup().get();
        viewer.onEditClicked(null);
        Intent editIntent = shadowOf(viewer).getNextStartedActivity();
        assertEquals(AdvanceEditScreen.class.getName(), editIntent.getComponent().getClassName());

        AdvanceEditScreen editor = Robolectric.buildActivity(AdvanceEditScreen.class, editIntent).setup().get();
        stroke(editor, 50, 50);
        editor.onSaveClicked(null);

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals(trimmed, shadowOf(editor).getResultIntent().getStringExtra("path"));
        Bitmap saved = BitmapFactory.decodeFile(trimmed);
        assertEquals(0, Color.alpha(saved.getPixel(50, 51)));
        assertEquals(Color.RED, saved.getPixel(10, 10));
        // The untrimmed working copy keeps the erase too, for the next refine.
        Bitmap cropped = BitmapFactory.decodeFile(EditorConfig.advanceCutDir + "/1000_cropped.png");
        assertEquals(0, Color.alpha(cropped.getPixel(50, 51)));
    }

    @Test
    public void restoreBringsBackThePhotoAroundTheCut() throws Exception {
        // The AI cut opens the editor with the cut's path alone; the working files go by its name.
        String trimmed = saveCut("2000", 50);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvanceEditScreen.class);
        intent.putExtra("editimagepath", trimmed);
        AdvanceEditScreen editor = Robolectric.buildActivity(AdvanceEditScreen.class, intent).setup().get();
        editor.onRestoreClicked(null);
        stroke(editor, 20, 50);
        editor.onSaveClicked(null);

        Bitmap saved = BitmapFactory.decodeFile(trimmed);
        // The cut now reaches left to the restored stroke, in the photo's colour.
        assertTrue(saved.getWidth() > 60);
        assertEquals(Color.GREEN, saved.getPixel(saved.getWidth() - 80, 51));
    }

    @Test
    public void editorFollowsTheEditBackgroundAndMagnifierSettings() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, AdvanceEditScreen.class).putExtra("editimagepath", saveCut("3000", 0));
        // The magnifier is on until it is switched off.
        PreferenceHelper.setBGColorEdit(app, Color.BLUE);
        Bitmap coloured = midStroke(intent);
        PreferenceHelper.setBGColorEdit(app, 0);
        PreferenceHelper.setAdvanceMagnifyEnabled(app, false);
        Bitmap plain = midStroke(intent);

        // Above the fitted cut: the edit colour, or for 0 the see-through pattern.
        assertEquals(Color.BLUE, coloured.getPixel(2, 2));
        Bitmap pattern = BitmapFactory.decodeResource(app.getResources(), R.drawable.bg_transparent);
        assertEquals(pattern.getPixel(2, 2), plain.getPixel(2, 2));
        // The magnifier shows the red cut over the background, at the top on the side away from
        // the finger (which ends right of the middle).
        int corner = Math.min(coloured.getWidth(), coloured.getHeight()) / 6;
        assertEquals(Color.RED, coloured.getPixel(corner, 4));
        assertNotEquals(Color.RED, plain.getPixel(corner, 4));
    }

    /** What the editor shows while the finger strokes at the cut's middle. */
    private static Bitmap midStroke(Intent intent) {
        AdvanceEditScreen editor = Robolectric.buildActivity(AdvanceEditScreen.class, intent).setup().get();
        View brush = ((FrameLayout) editor.findViewById(R.id.frame_advance_edit)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        float x = brush.getWidth() / 2f;
        float y = brush.getHeight() / 2f;
        brush.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        brush.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x + 4, y, 0));
        Bitmap shown = Bitmap.createBitmap(brush.getWidth(), brush.getHeight(), Bitmap.Config.ARGB_8888);
        brush.draw(new Canvas(shown));
        return shown;
    }
}
