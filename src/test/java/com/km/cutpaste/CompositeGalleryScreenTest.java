/*
 * A Robolectric test that follows the background picker from the home screen's paste button. The
 * picker hands a photo from the device gallery back to its caller. A second picker, built from the
 * same intent, must then offer that photo first in its recents list and return it when tapped. The
 * setup grants storage, marks the launch info as fresh and writes a cut set, because paste only
 * reaches the picker when a cut exists.
 */
package com.km.cutpaste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import com.km.cutpaste.gallerywithflicker.GalleryTabsPagerActivity;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/**
 * The photo picker as paste opens it for a background: a photo from the device gallery goes back
 * to the caller, and the next time it heads the picker's list of earlier backgrounds.
 */
@RunWith(RobolectricTestRunner.class)
public class CompositeGalleryScreenTest {

    @Test
    public void pickedBackgroundReturnsAndIsOfferedAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PreferenceHelper.setLastAiCutEnableDate(app, System.currentTimeMillis());
        // Without a cut in the cut folder, paste opens StartScreen instead of the picker, as
        // MainActivityTest shows.
        CutToolRun.writeCutSet();
        File background = new File(Environment.getExternalStorageDirectory(), "beach.jpg");
        // An empty file is enough, because only its path is passed around and compared.
        background.createNewFile();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_paste_photo).performClick();
        Intent pickerIntent = shadowOf(home).getNextStartedActivityForResult().intent;

        CompositeGalleryScreen picker = Robolectric.buildActivity(CompositeGalleryScreen.class, pickerIntent).setup().get();
        picker.findViewById(R.id.layout_gallery_view).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(GalleryTabsPagerActivity.class.getName(), gallery.intent.getComponent().getClassName());
        // Stands in for the gallery's answer: the chosen file goes in the "path" extra.
        shadowOf(picker).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().putExtra("path", background.getPath()));
        assertTrue(picker.isFinishing());
        assertEquals(background.getPath(), shadowOf(picker).getResultIntent().getStringExtra("path"));

        // A fresh picker with the same intent reads the recents saved by the first pick.
        CompositeGalleryScreen again = Robolectric.buildActivity(CompositeGalleryScreen.class, pickerIntent).setup().get();
        CutToolRun.idle();
        RecyclerView earlier = again.findViewById(R.id.recycler_view_recents);
        // Measuring and laying out by hand gives the RecyclerView a size, so it binds rows;
        // without this, findViewHolderForAdapterPosition returns null.
        earlier.measure(0, 0);
        earlier.layout(0, 0, 1000, 1000);
        // Adapter position 0 is the head of the recents list, where the latest background is
        // expected.
        earlier.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_template).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals(background.getPath(), shadowOf(again).getResultIntent().getStringExtra("path"));
    }
}
