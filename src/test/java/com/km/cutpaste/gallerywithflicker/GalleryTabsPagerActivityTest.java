/*
 * Picks a photo through GalleryTabsPagerActivity, with the MediaStore authority answered by
 * providers defined here. One provider holds a single photo. The other holds two albums and can
 * hold back the Camera album's load. Robolectric creates the providers itself, so they read the
 * static fields the test sets before registering them. tapFirstPhoto polls a container until its
 * list shows a first cell, then clicks that cell's picture. findList finds the list by a
 * depth-first search of the view tree.
 */
package com.km.cutpaste.gallerywithflicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.km.cutpaste.utim.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

/**
 * Picking a photo to cut from the device gallery: album, then photo, returns the photo's path.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTabsPagerActivityTest {

    /**
     * Static, because the provider instance is created by Robolectric. The test sets it before
     * setupContentProvider.
     */
    private static String photoPath;

    /** The device's MediaStore, holding one photo in the bucket "Camera". */
    public static class OnePhotoMediaStore extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Answers every query the same way, whatever the URI, selection or sort, with one row
            // that follows the projection. The projection must not be null, since its length is
            // read.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String column = projection[i];
                // DATA gives the file path, the bucket name is "Camera" and the bucket id "7". Any
                // other column gets "1".
                row[i] = column.equals(MediaStore.Images.Media.DATA) ? photoPath
                        : column.equals(MediaStore.Images.Media.BUCKET_DISPLAY_NAME) ? "Camera"
                        : column.equals(MediaStore.Images.Media.BUCKET_ID) ? "7" : "1";
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pickingAGalleryPhotoReturnsItsPath() throws Exception {
        photoPath = photo("camera/beach.jpg");
        Robolectric.setupContentProvider(OnePhotoMediaStore.class, MediaStore.AUTHORITY);

        // As AICutActivity and CompositeGalleryScreen ask for a photo to cut.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryTabsPagerActivity.class)
                .putExtra("isCutSelected", true)
                .putExtra("isAiCutSelected", true);
        Activity activity = Robolectric.buildActivity(GalleryTabsPagerActivity.class, intent).setup().get();

        tapFirstPhoto(activity.findViewById(R.id.layout_child_fragment));
        // The album's photos load in the background and replace the album list.
        tapFirstPhoto(activity.findViewById(R.id.layout_child_fragment));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(photoPath, shadowOf(activity).getResultIntent().getStringExtra("path"));
    }

    /** A Camera album (bucket 7) and a Trips album (bucket 8), one photo each. */
    private static String[][] twoAlbums;
    /** Holds the Camera album's photo query off the main thread until the test lets it go. */
    private static CountDownLatch cameraLoadHeld;
    /**
     * Counted down when the held Camera cursor is closed.
     */
    private static CountDownLatch cameraLoadDone;

    /**
     * Filters rows only when selection arguments are given, matching args[0] against the bucket
     * id. Without them both albums are returned.
     */
    public static class TwoAlbumMediaStore extends OnePhotoMediaStore {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Holds only a Camera photo load (bucket "7" as the first argument) that runs off the
            // main thread. The album listing and any main-thread query return at once.
            boolean heldLoad = args != null && args[0].equals("7") && Looper.myLooper() != Looper.getMainLooper();
            if (heldLoad) {
                try {
                    // Blocks that worker thread until the test counts down cameraLoadHeld.
                    cameraLoadHeld.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            MatrixCursor cursor = new MatrixCursor(projection) {
                @Override
                public void close() {
                    super.close();
                    if (heldLoad) {
                        cameraLoadDone.countDown();
                    }
                }
            };
            for (String[] album : twoAlbums) {
                // For example, args[0] "8" keeps only the Trips row, while null args keep both.
                if (args == null || args[0].equals(album[2])) {
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        String column = projection[i];
                        row[i] = column.equals(MediaStore.Images.Media.DATA) ? album[0]
                                : column.equals(MediaStore.Images.Media.BUCKET_DISPLAY_NAME) ? album[1]
                                : column.equals(MediaStore.Images.Media.BUCKET_ID) ? album[2] : "1";
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }
    }

    /** On a tablet the albums and the photos show side by side. */
    @Test
    @Config(qualifiers = "sw600dp")
    public void albumPickedWhileTheFirstOneLoadsKeepsItsPhotos() throws Exception {
        // Each album entry holds the photo path, the album name and the bucket id, in that order.
        twoAlbums = new String[][]{{photo("camera/a.jpg"), "Camera", "7"}, {photo("trips/b.jpg"), "Trips", "8"}};
        cameraLoadHeld = new CountDownLatch(1);
        cameraLoadDone = new CountDownLatch(1);
        Robolectric.setupContentProvider(TwoAlbumMediaStore.class, MediaStore.AUTHORITY);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryTabsPagerActivity.class)
                .putExtra("isCutSelected", true);
        Activity activity = Robolectric.buildActivity(GalleryTabsPagerActivity.class, intent).setup().get();

        // The Camera album opens first; Trips is tapped before its photos have loaded.
        RecyclerView albums = findList(activity.findViewById(R.id.layout_child_fragment));
        // Position 1 is Trips, tapped while the Camera photo load is still held.
        albums.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Releases the Camera load and waits for its cursor to close. The sleep and idle then let
        // anything that late load posts run before the check.
        cameraLoadHeld.countDown();
        cameraLoadDone.await();
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();

        // On sw600dp the photos pane is layout_child2_fragment, beside the album list.
        tapFirstPhoto(activity.findViewById(R.id.layout_child2_fragment));
        // The Trips photo must come back, not the Camera photo whose load finished later.
        assertEquals(twoAlbums[1][0], shadowOf(activity).getResultIntent().getStringExtra("path"));
    }

    private static String photo(String name) throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 8 by 8 JPEG, so a real file exists at the returned path.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return photo.getAbsolutePath();
    }

    /** Waits for the list in the container to show a cell, then taps that cell's picture. */
    private static void tapFirstPhoto(View container) throws InterruptedException {
        RecyclerView.ViewHolder holder = null;
        // Up to 100 rounds of a 20 ms sleep plus 50 ms of main-looper time.
        for (int i = 0; i < 100 && holder == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            RecyclerView list = findList(container);
            // The list can be absent while the fragment is not yet shown, so null keeps the loop
            // polling.
            holder = list == null ? null : list.findViewHolderForAdapterPosition(0);
        }
        assertNotNull("no photo cell shown", holder);
        holder.itemView.findViewById(R.id.iv_photo).performClick();
        // Idling runs the work the click posts, such as setting the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView findList(View view) {
        // Returns the first RecyclerView in child order, which may be the view itself, or null if
        // there is none.
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
