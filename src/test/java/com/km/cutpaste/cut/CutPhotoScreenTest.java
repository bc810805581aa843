package com.km.cutpaste.cut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.fragment.app.DialogFragment;

import com.km.cutpaste.advanceedit.AdvanceEditScreen;
import com.km.cutpaste.cache.EditorConfig;
import com.km.cutpaste.utim.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The manual cut as the home screen opens it: a free-form outline drawn on the photo with the
 * finger, or a shape from the shape list, confirmed in the preview dialog, is saved to the cut
 * folder trimmed to the outline; the smart cut's highlighter gives a cut along the object's edge.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutPhotoScreenTest {

    private static final int PHOTO_COLOR = Color.rgb(200, 60, 30);
    private static final int DISC_COLOR = Color.rgb(30, 30, 90);

    /** Runs the main looper while the screen's AsyncTasks work in the background. */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The cut preview dialog once it shows (the progress dialogs are shown too). */
    private static Dialog preview() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.btn_cut_done) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** The one trimmed cut in the cut folder that is not in {@code before}. */
    private static File newCut(List<String> before) {
        File[] files = new File(EditorConfig.cutDir).listFiles(
                (dir, name) -> name.endsWith("_trimmed.png") && !before.contains(name));
        return files != null && files.length == 1 ? files[0] : null;
    }

    /** Opens the cut screen on a made one-colour photo, asked for a result or not. */
    private static CutPhotoScreen openOnMadePhoto(boolean resultReturn) throws Exception {
        Bitmap made = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        made.eraseColor(PHOTO_COLOR);
        return openOn(made, resultReturn);
    }

    /** Opens the cut screen on the picture as its callers do, once the picture shows. */
    private static CutPhotoScreen openOn(Bitmap made, boolean resultReturn) throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            made.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutPhotoScreen.class);
        intent.putExtra("url", photo.getPath());
        intent.putExtra("iscut", true);
        intent.putExtra("result_return", resultReturn);
        CutPhotoScreen screen = Robolectric.buildActivity(CutPhotoScreen.class, intent).setup().get();
        CutPhotoView view = screen.findViewById(R.id.sticker);
        runUntil(() -> view.getBitmap() != null);
        return screen;
    }

    private static List<String> savedCuts() {
        String[] saved = new File(EditorConfig.cutDir).list();
        return saved == null ? Collections.emptyList() : Arrays.asList(saved);
    }

    /**
     * Traces a triangle over the photo with the finger, apex at the top centre, in 5 px steps back
     * to the start, and returns the photo's place in the view.
     */
    private static Rect traceTriangle(CutPhotoView view) {
        Rect photoRect = view.getClippingRect();
        float[][] corners = {
                {photoRect.exactCenterX(), photoRect.top + 0.2f * photoRect.height()},
                {photoRect.left + 0.8f * photoRect.width(), photoRect.top + 0.8f * photoRect.height()},
                {photoRect.left + 0.2f * photoRect.width(), photoRect.top + 0.8f * photoRect.height()}};
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, corners[0][0], corners[0][1], 0));
        for (int side = 0; side < 3; side++) {
            float[] from = corners[side];
            float[] to = corners[(side + 1) % 3];
            int steps = (int) (Math.hypot(to[0] - from[0], to[1] - from[1]) / 5);
            for (int s = 1; s <= steps; s++) {
                float x = from[0] + (to[0] - from[0]) * s / steps;
                float y = from[1] + (to[1] - from[1]) * s / steps;
                view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
            }
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, corners[0][0], corners[0][1], 0));

        return photoRect;
    }

    @Test
    public void freeFormOutlineGivesATrimmedCutShapedLikeIt() throws Exception {
        List<String> before = savedCuts();
        CutPhotoScreen screen = openOnMadePhoto(false);
        CutPhotoView view = screen.findViewById(R.id.sticker);
        screen.findViewById(R.id.linear_layout_straight_cut).performClick();

        Rect photoRect = traceTriangle(view);

        // Closing the outline opens the preview; its save button writes the cut files.
        runUntil(() -> preview() != null);
        preview().findViewById(R.id.btn_cut_done).performClick();
        runUntil(() -> screen.isFinishing() && newCut(before) != null);

        Bitmap cut = BitmapFactory.decodeFile(newCut(before).getPath());
        assertNotNull(cut);
        // Trimmed to the triangle's bounds (in view pixels), give or take the anti-aliased edge.
        assertEquals(0.6f * photoRect.width(), cut.getWidth(), 3);
        assertEquals(0.6f * photoRect.height(), cut.getHeight(), 3);
        int w = cut.getWidth();
        int h = cut.getHeight();
        // Inside the triangle: the photo, opaque; its box's corners beside the apex: see-through.
        assertEquals(PHOTO_COLOR, cut.getPixel(w / 2, h * 3 / 4));
        assertEquals(PHOTO_COLOR, cut.getPixel(w / 2, h / 4));
        assertEquals(0, Color.alpha(cut.getPixel(2, 2)));
        assertEquals(0, Color.alpha(cut.getPixel(w - 3, 2)));
        assertEquals(0, Color.alpha(cut.getPixel(w / 10, h / 2)));
        assertEquals(0, Color.alpha(cut.getPixel(w - w / 10, h / 2)));
        // The outline's base row is kept across its width.
        assertEquals(255, Color.alpha(cut.getPixel(w / 10, h - 3)));
    }

    @Test
    public void circleFromTheShapeListOpensTheCutInTheViewer() throws Exception {
        List<String> before = savedCuts();
        CutPhotoScreen screen = openOnMadePhoto(false);
        screen.findViewById(R.id.linear_layout_shape_cut).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment shapes = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("shape_dialog");
        shapes.getDialog().findViewById(R.id.ll_circle_cut).performClick();
        // The circle starts 160 dp wide on the photo's centre; the finalize button cuts it.
        // The view builds the shape's outline when it draws; Robolectric draws no frames itself,
        // so the frame the user sees before tapping finalize is drawn here.
        CutPhotoView view = screen.findViewById(R.id.sticker);
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        screen.findViewById(R.id.linearLayout_button_cut).performClick();
        runUntil(() -> preview() != null);
        preview().findViewById(R.id.btn_edit).performClick();
        runUntil(() -> screen.isFinishing() && newCut(before) != null);

        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(CutPhotoViewerScreen.class.getName(), viewer.getComponent().getClassName());
        assertEquals(newCut(before).getPath(), viewer.getStringExtra("imgPath"));
        assertTrue(new File(viewer.getStringExtra(AdvanceEditScreen.EXTRA_CROPPED_IMAGE_PATH)).exists());
        Bitmap cut = BitmapFactory.decodeFile(viewer.getStringExtra("imgPath"));
        int diameter = (int) (160 * screen.getResources().getDisplayMetrics().density);
        assertEquals(diameter, cut.getWidth(), 3);
        assertEquals(diameter, cut.getHeight(), 3);
        assertEquals(PHOTO_COLOR, cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2));
        assertEquals(PHOTO_COLOR, cut.getPixel(3, cut.getHeight() / 2));
        assertEquals(0, Color.alpha(cut.getPixel(3, 3)));
        assertEquals(0, Color.alpha(cut.getPixel(cut.getWidth() - 4, cut.getHeight() - 4)));
    }

    @Test
    public void smartCutFollowsTheObjectsEdgeInsideTheStroke() throws Exception {
        // A white photo with a dark disc of radius 50 at its centre, shown 1.6 times as large.
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        Paint dark = new Paint();
        dark.setColor(DISC_COLOR);
        new Canvas(photo).drawCircle(100, 100, 50, dark);
        List<String> before = savedCuts();
        CutPhotoScreen screen = openOn(photo, false);
        CutPhotoView view = screen.findViewById(R.id.sticker);
        screen.findViewById(R.id.linear_layout_smart_cut).performClick();

        // The highlighter goes round at 92 px, so its band (as wide as the brush) covers the
        // disc's edge at 80 px; lifting it at the start closes the outline and cuts.
        float cx = view.getClippingRect().exactCenterX();
        float cy = view.getClippingRect().exactCenterY();
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, cx + 92, cy, 0));
        for (int degrees = 5; degrees <= 360; degrees += 5) {
            double angle = Math.toRadians(degrees);
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE,
                    (float) (cx + 92 * Math.cos(angle)), (float) (cy + 92 * Math.sin(angle)), 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, cx + 92, cy, 0));
        runUntil(() -> screen.isFinishing() && newCut(before) != null);

        // The cut opens in the viewer for refining.
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(newCut(before).getPath(), viewer.getStringExtra("imgPath"));
        Bitmap cut = BitmapFactory.decodeFile(newCut(before).getPath());
        // The disc (160 px) and its soft edge (the mask's blur adds up to 16 px a side); the area
        // the stroke encloses would give over 210 px.
        assertTrue("width " + cut.getWidth(), cut.getWidth() >= 160 && cut.getWidth() <= 196);
        assertTrue("height " + cut.getHeight(), cut.getHeight() >= 160 && cut.getHeight() <= 196);
        assertEquals(DISC_COLOR, cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2) | 0xFF000000);
        assertTrue(Color.alpha(cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2)) > 250);
        assertEquals(0, Color.alpha(cut.getPixel(2, 2)));
    }

    @Test
    public void cutAskedForAsAResultComesBackTrimmed() throws Exception {
        // As the paste and collage screens ask for a cut.
        List<String> before = savedCuts();
        CutPhotoScreen screen = openOnMadePhoto(true);
        screen.findViewById(R.id.linear_layout_straight_cut).performClick();
        Rect photoRect = traceTriangle(screen.findViewById(R.id.sticker));
        runUntil(() -> preview() != null);
        preview().findViewById(R.id.btn_cut_done).performClick();
        runUntil(() -> screen.isFinishing() && newCut(before) != null);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Bitmap cut = BitmapFactory.decodeFile(shadowOf(screen).getResultIntent().getStringExtra("path"));
        assertEquals(0.6f * photoRect.width(), cut.getWidth(), 3);
        assertEquals(0.6f * photoRect.height(), cut.getHeight(), 3);
        assertEquals(0, Color.alpha(cut.getPixel(2, 2)));
        assertEquals(PHOTO_COLOR, cut.getPixel(cut.getWidth() / 2, cut.getHeight() * 3 / 4));
    }
}
