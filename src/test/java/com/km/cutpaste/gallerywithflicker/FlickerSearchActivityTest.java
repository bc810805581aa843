/*
 * Opens FlickerSearchActivity with the query "sea" against the replacement server held for the
 * class. It waits until the photo list has items, then expects exactly the two matching photos.
 */
package com.km.cutpaste.gallerywithflicker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.km.cutpaste.utim.R;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import server.ReplacementServerRule;

/**
 * A keyword photo search lists the photos Unsplash's search answers with (the replacement
 * api.unsplash.com server).
 */
@RunWith(RobolectricTestRunner.class)
public class FlickerSearchActivityTest {
    @ClassRule
    public static final ReplacementServerRule SERVER = new ReplacementServerRule();

    @Test
    public void searchListsMatchingPhotos() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlickerSearchActivity.class)
                .putExtra(FlickerSearchActivity.EXTRA_QUERY, "sea");
        FlickerSearchActivity activity = Robolectric.buildActivity(FlickerSearchActivity.class, intent).setup().get();

        RecyclerView photos = activity.findViewById(R.id.list);
        // Up to 250 rounds of a 20 ms sleep plus 50 ms of main-looper time. The loop stops once
        // the adapter holds any item.
        for (int i = 0; i < 250 && photos.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The server holds two sea photos and two mountain ones.
        assertEquals(2, photos.getAdapter().getItemCount());
    }
}
