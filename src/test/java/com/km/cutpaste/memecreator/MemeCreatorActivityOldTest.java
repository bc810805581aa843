/*
 * Opens MemeCreatorActivityOld and waits for its template grid to get an adapter. It expects two
 * templates, lays the grid out so a child view exists, and clicks the first one. The started
 * intent must target MemeCreatorActivity, with the templates' base URL and template id 1 in its
 * extras.
 */
package com.km.cutpaste.memecreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.km.cutpaste.memecreator.utils.Template;
import com.km.cutpaste.utim.R;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServerRule;

/**
 * The tools menu's meme entry: the template list from the template server as thumbnails; a tap
 * opens the meme creator on that template.
 */
@RunWith(RobolectricTestRunner.class)
public class MemeCreatorActivityOldTest {
    @ClassRule
    public static final ReplacementServerRule SERVER = new ReplacementServerRule();

    @Test
    public void pickedTemplateOpensTheMemeCreator() throws Exception {
        MemeCreatorActivityOld activity = Robolectric.buildActivity(MemeCreatorActivityOld.class).setup().get();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler_meme_templates);
        // The adapter stays null until the list has loaded. Up to 600 rounds of main-looper idle
        // plus a 50 ms sleep allow about 30 s at most.
        for (int i = 0; i < 600 && grid.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull(grid.getAdapter());
        assertEquals(2, grid.getAdapter().getItemCount());

        // RecyclerView creates no child views until it is measured and laid out, so getChildAt(0)
        // would be null without these two calls; a spec of 0 is UNSPECIFIED.
        grid.measure(0, 0);
        grid.layout(0, 0, 320, 480);
        grid.getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MemeCreatorActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://work.example/memes/", intent.getStringExtra("baseUrl"));
        // The template comes back through Serializable, so its id is read after a cast.
        assertEquals(1, ((Template) intent.getSerializableExtra("template")).getTemplateId());
    }
}
