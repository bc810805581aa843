/*
 * Runs GifSearchScreen against the replacement GIF server the class rule starts. Stored user data
 * allows searching without a limit; the screen opens with the word "cat"; the test waits for the
 * first result row, taps its photo and waits for the screen to finish. The result intent must name
 * a .gif file in EditorConfig.gifDir whose bytes equal the server's happy-cat.gif.
 */
package com.km.gifsearch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.km.cutpaste.cache.EditorConfig;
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

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import server.ReplacementServerRule;

/**
 * A GIF search, as GifCategoryScreen opens one for a category: the replacement GIF server's
 * results fill the grid, and a tapped GIF is downloaded and returned as "gifPath".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifSearchScreenTest {
    /**
     * The rule starts the replacement servers once per test JVM, so the screen's network requests
     * get answers.
     */
    @ClassRule
    public static final ReplacementServerRule SERVER = new ReplacementServerRule();

    @Test
    public void searchListsGifsAndTappedOneIsSaved() throws Exception {
        // An unpaid user whose launch info allows web search without a limit (search total -1).
        UserData userData = new UserData();
        userData.setSearchTotal(-1);
        // Written before the activity is built, so the user data is already in place when the
        // screen starts.
        ObjectFileStore.saveSerializableExternal(RuntimeEnvironment.getApplication(), userData, ObjectFileStore.faceSwapFile);

        // The "item" extra is the word searched for.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GifSearchScreen.class).putExtra("item", "cat");
        Activity activity = Robolectric.buildActivity(GifSearchScreen.class, intent).setup().get();

        RecyclerView gifs = activity.findViewById(R.id.list);
        RecyclerView.ViewHolder first = null;
        // Up to 250 rounds of 20 ms wall time plus 50 ms of looper time let the request finish off
        // the main thread and its results be posted and laid out; the view holder for position 0
        // exists only once the list has bound it.
        for (int i = 0; i < 250 && first == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            first = gifs.findViewHolderForAdapterPosition(0);
        }
        assertNotNull("the search listed no GIF", first);
        // Of the server's GIFs only happy-cat.gif holds the word.
        assertEquals(1, gifs.getAdapter().getItemCount());

        first.itemView.findViewById(R.id.iv_photo).performClick();
        // The same bounded polling waits for the tapped GIF's download to end and the screen to
        // finish with its result.
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        File saved = new File(shadowOf(activity).getResultIntent().getStringExtra("gifPath"));
        assertEquals(new File(EditorConfig.gifDir), saved.getParentFile());
        assertTrue(saved.getName().endsWith(".gif"));
        // Byte equality with the server's file shows the GIF was stored as served, not re-encoded.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/www/gif.example/gifs/happy-cat.gif").toPath()),
                Files.readAllBytes(saved.toPath()));
    }
}
