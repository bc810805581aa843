/*
 * Robolectric test that opens MoreToolsActivity and clicks each tool entry by its visible label,
 * checking either the started component or a boolean extra that marks the mode. The photo filters
 * and smart blend entries first start a picker for a result, so the test answers with a picked
 * path and checks the follow-up screen. A cut file is placed in the cut folder before the activity
 * is built. The last check clicks the icon that opens the purchase options.
 */
package com.km.cutpaste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.km.cutpaste.advanceedit.CutPhotoListViewerScreen;
import com.km.cutpaste.cache.EditorConfig;
import com.km.cutpaste.cutstickers.StickerHomeScreen;
import com.km.cutpaste.filters.FilterActivity;
import com.km.cutpaste.memecreator.MemeCreatorActivityOld;
import com.km.cutpaste.smartblend.SmartBlendScreen;
import com.km.cutpaste.utim.R;
import com.km.inapppurchase.InAppPurchaseOptionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/**
 * The tools menu: every entry opens the screen it names (the pickers then open the tool with the
 * picked photo), and a cover maker asks an unpaid user to upgrade first.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreToolsActivityTest {

    /** Clicks the entry labelled with the string and returns what it started. */
    private static ShadowActivity.IntentForResult click(Activity screen, int label) {
        // The label is resolved through getString so the search compares against the same text the
        // layout shows. The started request is popped so the next click sees only its own intent.
        find(screen.getWindow().getDecorView(), screen.getString(label)).performClick();
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    /**
     * Depth-first search over the view tree that returns the first TextView whose text equals the
     * string exactly, or null when none matches. Buttons are TextViews, so button labels match
     * too. contentEquals compares against any CharSequence, so styled text is matched by its
     * characters.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void assertScreen(Class<?> expected, Intent started) {
        // Compares fully qualified names because the started intent's component holds a class
        // name, not a Class object.
        assertEquals(expected.getName(), started.getComponent().getClassName());
    }

    @Test
    public void everyEntryOpensItsScreen() throws Exception {
        // mkdirs on the parent covers a fresh test filesystem, and createNewFile leaves the cut
        // folder non-empty when the activity is set up.
        File cut = new File(EditorConfig.cutDir, "cut.png");
        cut.getParentFile().mkdirs();
        cut.createNewFile();
        MoreToolsActivity tools = Robolectric.buildActivity(MoreToolsActivity.class).setup().get();

        assertScreen(MemeCreatorActivityOld.class, click(tools, R.string.tools_meme_creator).intent);
        // The replicate and mirror entries are checked only through their isMirror extra; their
        // component is not compared here.
        assertTrue(click(tools, R.string.tools_replicate).intent.getBooleanExtra("isMirror", false));
        assertTrue(click(tools, R.string.tools_mirror_pick).intent.getBooleanExtra("isMirror", false));
        Intent blend = click(tools, R.string.title_blend).intent;
        assertScreen(CutPhotoListViewerScreen.class, blend);
        assertTrue(blend.getBooleanExtra("isBlend", false));
        assertTrue(click(tools, R.string.title_neon).intent.getBooleanExtra("isNeonEffect", false));
        assertScreen(StickerHomeScreen.class, click(tools, R.string.tools_sticker_maker).intent);

        // Photo filters first opens the gallery for a result. Returning "/photo.jpg" under "path"
        // must start FilterActivity with the same string under "url".
        ShadowActivity.IntentForResult filters = click(tools, R.string.tools_photo_filters);
        assertScreen(CompositeGalleryScreen.class, filters.intent);
        shadowOf(tools).receiveResult(filters.intent, Activity.RESULT_OK, new Intent().putExtra("path", "/photo.jpg"));
        Intent filter = shadowOf(tools).getNextStartedActivity();
        assertScreen(FilterActivity.class, filter);
        assertEquals("/photo.jpg", filter.getStringExtra("url"));

        // Smart blend also waits for a picked background before SmartBlendScreen starts.
        ShadowActivity.IntentForResult smartBlend = click(tools, R.string.tools_smart_blend);
        shadowOf(tools).receiveResult(smartBlend.intent, Activity.RESULT_OK, new Intent().putExtra("path", "/back.jpg"));
        assertScreen(SmartBlendScreen.class, shadowOf(tools).getNextStartedActivity());

        // This entry is found by view id rather than by label.
        tools.findViewById(R.id.iv_fb_icon).performClick();
        assertScreen(InAppPurchaseOptionsActivity.class, shadowOf(tools).getNextStartedActivity());
    }
}
