/*
 * Drives YourCreationListScreen end to end. It seeds one image path recorded in preferences and
 * one PNG in the folder the screen lists, waits for the grid's adapter to be set, then checks the
 * order and labels of the two items and that tapping the first starts ShareActivity with its path.
 */
package com.km.cutpaste.yourcreation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;

import com.km.cutpaste.ShareActivity;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * "Your creations" lists the images the save tasks recorded, then the PNGs of the app's folder
 * labelled by the time in their names, and opens a tapped one for sharing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class YourCreationListScreenTest {

    @Test
    public void listsRecordedThenFolderCreationsAndOpensOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The PNG put here is named with a timestamp, which the screen turns into the item's
        // label.
        File folder = new File(Environment.getExternalStorageDirectory(), "dexati/PhotoCutPaste/.ViewCreation");
        File recorded = picture(new File(context.getExternalFilesDir(null), "20260101120000.jpg"));
        // Recording the path through PreferenceHelper is what puts this JPEG, which lies outside
        // the listed folder, on the grid.
        PreferenceHelper.addCreationPath(context, recorded.getPath());
        picture(new File(folder, "image_20260102093000.png"));

        YourCreationListScreen activity = Robolectric.buildActivity(YourCreationListScreen.class).setup().get();
        GridView grid = activity.findViewById(R.id.gridview_your_creation_list);
        // The adapter is only set once the listing is done, so the test polls up to 100 times, 50
        // ms apart, idling the main looper each time so results posted to it are delivered.
        for (int i = 0; i < 100 && grid.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(recorded.getPath(), ((YourCreationItem) grid.getAdapter().getItem(0)).getPath());
        // image_20260102093000.png reads as 2 January, 09:30:00, shown as "Jan 02 09:30 AM"; the
        // recorded item comes first, the folder's after it.
        assertEquals("Jan 02 09:30 AM", ((YourCreationItem) grid.getAdapter().getItem(1)).getName());

        // Position 0 is the recorded JPEG, so the share intent must carry its path as "imageUrl".
        grid.performItemClick(null, 0, 0);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(recorded.getPath(), share.getStringExtra("imageUrl"));
    }

    private static File picture(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
