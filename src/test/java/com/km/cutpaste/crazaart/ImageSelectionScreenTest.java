/*
 * Follows one template from the template home to a saved picture. Loading the first asset template
 * in the home starts the cut picker, and the picker's first row starts the collage editor. The
 * editor's done starts the share screen with the saved file's path. Each screen is built from the
 * intent the one before it started, and CutToolRun.idle runs pending main-thread work after a
 * screen opens and after done.
 */
package com.km.cutpaste.crazaart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.recyclerview.widget.RecyclerView;

import com.km.cutpaste.CutToolRun;
import com.km.cutpaste.ShareActivity;
import com.km.cutpaste.crazaart.collageedit.EditCollageScreen;
import com.km.cutpaste.crazaart.jsonutil.TemplateJsonLoader;
import com.km.cutpaste.utim.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The template editor as the template home starts it: a template chosen there asks for a cut, the
 * picked cut fills the template's photo slot in the editor, and its save holds the cut.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSelectionScreenTest {

    @Test
    public void pickedCutFillsTheTemplateAndIsSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage permission is granted before any screen opens, so the save on done can write its
        // file.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Writes the cut files the picker lists. The returned path is not needed here.
        CutToolRun.writeCutSet();
        CrazaartHomeActivity home = Robolectric.buildActivity(CrazaartHomeActivity.class).setup().get();
        home.load(TemplateJsonLoader.getAssetTemplates(app).get(0));
        Intent pick = shadowOf(home).getNextStartedActivity();

        ImageSelectionScreen screen = Robolectric.buildActivity(ImageSelectionScreen.class, pick).setup().get();
        CutToolRun.idle();
        RecyclerView cuts = screen.findViewById(R.id.list);
        // An unspecified measure and then a 1000x1000 layout create the rows, so row 0's view
        // holder exists to be clicked.
        cuts.measure(0, 0);
        cuts.layout(0, 0, 1000, 1000);
        cuts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_photo).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditCollageScreen.class.getName(), edit.getComponent().getClassName());

        EditCollageScreen editor = Robolectric.buildActivity(EditCollageScreen.class, edit).setup().get();
        CutToolRun.idle();
        // Done saves the picture and starts the share screen, and the idle after it lets that work
        // run before the started intent is read.
        editor.onClickDone(null);
        CutToolRun.idle();
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("imageUrl"));
        // Samples every fourth pixel in each direction and stops at the first one near the cut's
        // red, so a cut filling the template's slot is found without reading every pixel.
        boolean hasCut = false;
        for (int y = 0; y < saved.getHeight() && !hasCut; y += 4) {
            for (int x = 0; x < saved.getWidth() && !hasCut; x += 4) {
                hasCut = CutToolRun.near(CutToolRun.RED, saved.getPixel(x, y));
            }
        }
        assertTrue(hasCut);
    }
}
