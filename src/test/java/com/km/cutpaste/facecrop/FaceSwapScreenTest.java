/*
 * Drives FaceSwapScreen with two generated PNGs, against a replacement server that runs for the
 * whole class. The src is a 100-pixel white photo with a red square, and the destination a
 * 200-pixel blue picture with a green square. Each test first stores a free-use limit and a use
 * count in the face-swap file, then starts the screen. It then calls idle, which runs the main
 * looper and sleeps 50 ms, up to 600 times until the swap reaches the view or a new activity
 * starts. The tests check the saved and shared result, the upgrade screen past the limit, and the
 * taps that ask for another face.
 */
package com.km.cutpaste.facecrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.km.cutpaste.CompositeGalleryScreen;
import com.km.cutpaste.ShareActivity;
import com.km.cutpaste.UpgradeFaceSwapForLimitedAccess;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.ObjectFileStore;
import com.km.userdata.UserData;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;

import server.ReplacementServerRule;

/**
 * Face swap as FaceImageSelectionScreen starts it: the face of "src" goes onto "destination"
 * through the face-swap server, within the unpaid user's free uses, and the result is saved and
 * shared; past the free uses the upgrade screen opens instead.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceSwapScreenTest {
    /**
     * As a JUnit ClassRule, one server wraps every test in the class, not each test separately.
     */
    @ClassRule
    public static final ReplacementServerRule SERVER = new ReplacementServerRule();

    @Test
    public void swappedPictureIsSavedAndShared() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        storeFaceSwapUses(app, 3, 0);
        FaceSwapScreen screen = start(app);
        // Stops as soon as the view is gone or holds a bitmap. 600 rounds of at least 50 ms each
        // allow at least 30 seconds.
        for (int i = 0; i < 600 && screen.findViewById(R.id.face_swap_view) != null
                && ((FaceSwapStickerView) screen.findViewById(R.id.face_swap_view)).getBitmap() == null; i++) {
            idle();
        }
        assertNotNull(((FaceSwapStickerView) screen.findViewById(R.id.face_swap_view)).getBitmap());
        // The use is counted.
        UserData data = ObjectFileStore.readSerializableExternal(app, ObjectFileStore.faceSwapFile);
        // The limit is 3 and 0 were used before, so this swap makes the count 1.
        assertEquals(1, data.getFaceCopyCount());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission is granted just before the save is chosen directly as a menu item.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        Intent share = null;
        // The share screen starts some time after the save, so the loop keeps idling and checking
        // for the next started activity.
        for (int i = 0; i < 600 && share == null; i++) {
            idle();
            share = shadowOf(screen).getNextStartedActivity();
        }
        assertNotNull(share);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("imageUrl"));
        // The blue picture with the green face now has the red face of the photo.
        assertEquals(200, saved.getWidth());
        // 100,100 lies inside the destination's green square (60 to 140), which should now be red.
        // 20,20 lies outside it and stays blue.
        assertNear(Color.RED, saved.getPixel(100, 100));
        assertNear(Color.BLUE, saved.getPixel(20, 20));
    }

    @Test
    public void swapPastTheFreeUsesOpensTheUpgradeScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A limit of 1 with 1 already used leaves no free use.
        storeFaceSwapUses(app, 1, 1);
        FaceSwapScreen screen = start(app);
        Intent next = null;
        for (int i = 0; i < 600 && next == null; i++) {
            idle();
            next = shadowOf(screen).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(UpgradeFaceSwapForLimitedAccess.class.getName(), next.getComponent().getClassName());
        // The upgrade screen previews the swap, which is not shown or counted yet.
        assertNotNull(FaceSwapScreen.resultBitmap);
        assertEquals(null, ((FaceSwapStickerView) screen.findViewById(R.id.face_swap_view)).getBitmap());
        UserData data = ObjectFileStore.readSerializableExternal(app, ObjectFileStore.faceSwapFile);
        assertEquals(1, data.getFaceCopyCount());
    }

    @Test
    public void tapsOnThePictureOfferAnotherFace() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        storeFaceSwapUses(app, 3, 0);
        FaceSwapScreen screen = start(app);
        FaceSwapStickerView view = (FaceSwapStickerView) screen.findViewById(R.id.face_swap_view);
        for (int i = 0; i < 600 && view.getBitmap() == null; i++) {
            idle();
        }
        // The first tap frames the picture with its change-face icon in the middle; a tap on the
        // icon opens the gallery for another face.
        draw(view);
        tap(view);
        draw(view);
        assertNull(shadowOf(screen).getNextStartedActivity());
        tap(view);
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        assertEquals(CompositeGalleryScreen.class.getName(), gallery.getComponent().getClassName());
        assertEquals("FACE_SWAP", gallery.getStringExtra("extra_feature_type"));
    }

    private static void draw(View view) {
        // Renders the view once into an offscreen bitmap of its own size. This needs the view to
        // have a nonzero width and height.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static void tap(View view) {
        long time = SystemClock.uptimeMillis();
        // Taps the centre, where the change-face icon is expected.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down at the same point, so it is a short tap with no
        // movement.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The launch info's face-swap limit and uses so far, as AicutInfoLoader stores them. */
    private static void storeFaceSwapUses(Application app, int limit, int used) {
        UserData data = new UserData();
        data.setFaceCopy(limit);
        data.setFaceCopyCount(used);
        ObjectFileStore.saveSerializableExternal(app, data, ObjectFileStore.faceSwapFile);
    }

    /** A red-faced photo for src and a green-faced blue picture for destination. */
    private static FaceSwapScreen start(Application app) throws Exception {
        Intent intent = new Intent(app, FaceSwapScreen.class);
        // The red square runs from 20 to 60 in the 100-pixel photo. The green square runs from 60
        // to 140 in the 200-pixel picture.
        intent.putExtra("src", picture(app, "face.png", 100, Color.WHITE, Color.RED, 20, 60));
        intent.putExtra("destination", picture(app, "body.png", 200, Color.BLUE, Color.GREEN, 60, 140));
        return Robolectric.buildActivity(FaceSwapScreen.class, intent).setup().get();
    }

    private static String picture(Application app, String name, int size, int background, int face,
                                  int from, int to) throws Exception {
        // eraseColor fills the whole bitmap, then drawRect paints the square from (from, from) to
        // (to, to).
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(background);
        Paint paint = new Paint();
        paint.setColor(face);
        new Canvas(bitmap).drawRect(from, from, to, to, paint);
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // The sleep gives work off the main thread time to go on. The next idle then runs whatever
        // it posted.
        Thread.sleep(50);
    }

    /** The saved picture is a JPEG, so colours come back close, not exact. */
    private static void assertNear(int expected, int actual) {
        // Takes the largest per-channel difference, which must be below 40. For example,
        // 0xFFF01010 against pure red differs by 16 and passes.
        int diff = Math.max(Math.abs(Color.red(expected) - Color.red(actual)),
                Math.max(Math.abs(Color.green(expected) - Color.green(actual)),
                        Math.abs(Color.blue(expected) - Color.blue(actual))));
        assertEquals("colour " + Integer.toHexString(actual), true, diff < 40);
    }
}
