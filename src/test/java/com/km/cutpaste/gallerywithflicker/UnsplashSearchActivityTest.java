/*
 * Drives UnsplashSearchActivity under Robolectric with a collection item passed as the "data"
 * extra. It waits for the photo list to bind its first row, taps that row's photo, and then waits
 * for the screen to finish. Both waits alternate a real sleep with advancing the main looper, so
 * work on other threads can progress while tasks posted to the main thread still run. The result
 * must be RESULT_OK, with a "path" extra naming a decodable picture whose name starts with "bg_"
 * and a "licence" extra starting with "http".
 */
package com.km.cutpaste.gallerywithflicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.km.cutpaste.gallerywithflicker.bean.SearchImageItem;
import com.km.cutpaste.utim.R;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import server.ReplacementServerRule;

/**
 * A background from an Unsplash collection, as CompositeGalleryScreen opens one: the collection's
 * photos are listed, and a tap saves the photo and returns its path with the photographer's page
 * as the licence. Runs against the replacement api.unsplash.com server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnsplashSearchActivityTest {
    /**
     * A class rule is applied once around all the tests of the class, so it is in place before any
     * activity is built.
     */
    @ClassRule
    public static final ReplacementServerRule SERVER = new ReplacementServerRule();

    @Test
    public void collectionPhotoIsSavedAndReturned() throws Exception {
        SearchImageItem collection = new SearchImageItem("Nature", "", "");
        // A collection of the replacement server (a folder of its files).
        collection.setPhotoId("sea");
        // setup() runs the activity from create through resume, so the list request starts before
        // the polling below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnsplashSearchActivity.class)
                .putExtra("data", collection);
        Activity activity = Robolectric.buildActivity(UnsplashSearchActivity.class, intent).setup().get();

        RecyclerView photos = activity.findViewById(R.id.list);
        RecyclerView.ViewHolder first = null;
        // Up to 250 rounds of 20 ms sleep plus 50 ms of looper time cap the wait at about 5 s of
        // real time; findViewHolderForAdapterPosition stays null until row 0 is bound and laid
        // out.
        for (int i = 0; i < 250 && first == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            first = photos.findViewHolderForAdapterPosition(0);
        }
        // If no row appeared within the budget, the test fails here with a message instead of a
        // NullPointerException at the click.
        assertNotNull("the collection listed no photo", first);

        first.itemView.findViewById(R.id.iv_photo).performClick();
        // Uses the same 250-round budget, stopping early once finish() has marked the activity as
        // finishing.
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        File saved = new File(result.getStringExtra("path"));
        assertTrue(saved.getName().startsWith("bg_"));
        // decodeFile returns null for a file that isn't a readable image, so this checks the
        // content as well as the name.
        assertNotNull("the saved file is no picture", BitmapFactory.decodeFile(saved.getPath()));
        assertTrue(result.getStringExtra("licence").startsWith("http"));
    }
}
