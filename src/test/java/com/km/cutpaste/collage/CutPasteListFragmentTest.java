/*
 * Checks the saved cuts list against files the test writes itself. Three one-byte cuts with set
 * modification times go into the cut folder, and the list fragment is added to a bare host
 * activity. The test waits for the list's adapter, lays the list out and taps rows. The host keeps
 * the path that each tap reports through the listener, so each tap's result is read straight from
 * its field.
 */
package com.km.cutpaste.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.km.cutpaste.cache.EditorConfig;
import com.km.cutpaste.utim.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** The saved cuts list shows the newest cut first, and a tap hands its file to the host screen. */
@RunWith(RobolectricTestRunner.class)
public class CutPasteListFragmentTest {

    @Test
    public void newestCutComesFirstAndATapHandsItsPathToTheHost() throws Exception {
        File dir = new File(EditorConfig.cutDir);
        // mkdirs is needed on a fresh run, because listFiles on a folder that does not exist
        // returns null and the loop below would throw.
        dir.mkdirs();
        // The folder's path is fixed when EditorConfig loads, so cuts of earlier tests may be there.
        for (File left : dir.listFiles()) {
            left.delete();
        }
        // The middle cut is written last, so the expected order comes only from the modification
        // times (3,000,000 then 2,000,000 then 1,000,000 ms), not from the order of writing or
        // from the names.
        File older = cut(dir, "older.png", 1_000_000L);
        File newest = cut(dir, "newest.png", 3_000_000L);
        cut(dir, "middle.png", 2_000_000L);
        Host host = Robolectric.buildActivity(Host.class).setup().get();

        // Id 1 is the FrameLayout the host sets in onCreate, and commitNow makes the fragment's
        // view exist before the findViewById just after.
        host.getSupportFragmentManager().beginTransaction().add(1, CutPasteListFragment.newInstance()).commitNow();
        RecyclerView list = host.findViewById(R.id.list);
        // The cuts are read on a background thread and shown on the main one.
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            // Each pass waits 20 ms for the background read and then runs the main looper's queued
            // work, which is where the adapter gets set. The loop gives up after 100 passes, about
            // two seconds, and the assertNotNull then reports the failure.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(list.getAdapter());
        assertEquals(3, list.getAdapter().getItemCount());
        // A RecyclerView creates no child views until it is measured and laid out. The test relies
        // on 600x100 pixels holding all three rows, so that getChildAt(2) exists.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 100);

        // In newest-first order, child 0 is the newest cut and child 2 the oldest.
        list.getChildAt(0).findViewById(R.id.iv_photo).performClick();
        assertEquals(newest.getAbsolutePath(), host.selected);
        list.getChildAt(2).findViewById(R.id.iv_photo).performClick();
        assertEquals(older.getAbsolutePath(), host.selected);
    }

    /**
     * Writes one byte so the cut is a real file, then sets its modification time in milliseconds
     * since the epoch, the value the list sorts on.
     */
    private static File cut(File dir, String name, long modified) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(1);
        }
        file.setLastModified(modified);
        return file;
    }

    /** A screen hosting the list, as the collage, cover and paste screens do. */
    public static class Host extends AppCompatActivity implements CutPasteListFragment.CutPasteListListener {
        /**
         * Last path given to onPasteItemSelected, null until a row is tapped.
         */
        String selected;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            // This id must match the container id the test adds the fragment to.
            container.setId(1);
            setContentView(container);
        }

        @Override
        public void onPasteItemSelected(String pasteItem) {
            selected = pasteItem;
        }

        /**
         * The other listener callbacks stay empty because the test checks only selection.
         */
        @Override
        public void onAddCut() {
        }

        @Override
        public void onOk() {
        }

        @Override
        public void onCancel() {
        }
    }
}
