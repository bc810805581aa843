/*
 * Drives the image layer editor along its real path. Two ImageElements go into the shared
 * CollageSession, and the layer list is shown and laid out. The edit button on the list's first
 * row starts EditActivity, and the editor is built from that very intent. The session is a
 * singleton, so editTopLayer resets it first, and each test reads the edited layer back from index
 * 1 of the session's objects after done.
 */
package com.km.cutpaste.crazaart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.km.cutpaste.crazaart.cache.CollageSession;
import com.km.cutpaste.crazaart.collageedit.model.ImageElement;
import com.km.cutpaste.crazaart.layer.LayerListActivity;
import com.km.cutpaste.utim.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * An image layer's editor, opened from the layer list's edit button: the opacity applied there is
 * the layer's in the editor's session once done.
 */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    @Test
    public void appliedOpacityReplacesTheLayerOnDone() {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        ImageElement bottom = new ImageElement(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), resources);
        ImageElement top = new ImageElement(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), resources);
        EditActivity editor = editTopLayer(bottom, top);
        ((SeekBar) editor.findViewById(R.id.seekbar_adjust_opacity)).setProgress(100);
        // onOpacityApply takes the seek bar value set just above, and the test expects progress
        // 100 to end up as alpha 100 on the edited layer.
        editor.onOpacityApply(null);
        editor.onClickDone(null);

        assertTrue(editor.isFinishing());
        ImageElement edited = (ImageElement) CollageSession.getInstance().getObjects().get(1);
        // assertNotSame shows that done puts a new element at index 1 instead of changing the old
        // top one. The bottom layer keeping alpha 255 shows that only the top layer was edited.
        assertNotSame(top, edited);
        assertEquals(100, edited.getAlpha());
        assertEquals(255, bottom.getAlpha());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void appliedBrightnessIsNotAddedAgainByTheNextApply() {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        Bitmap grey = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.rgb(100, 100, 100));
        EditActivity editor = editTopLayer(new ImageElement(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), resources),
                new ImageElement(grey, resources));
        // Progress 150 is brightness +50.
        ((SeekBar) editor.findViewById(R.id.seekbar_adjust_brightness)).setProgress(150);
        // Two applies at the same progress must add +50 only once. Grey 100 plus 50 gives 150 per
        // channel, while adding it twice would give 200. The check allows 5 either way for
        // rounding.
        editor.onAdjustApply(null);
        editor.onAdjustApply(null);
        editor.onClickDone(null);

        ImageElement edited = (ImageElement) CollageSession.getInstance().getObjects().get(1);
        // The red channel of the middle pixel stands for all three, since the input grey has equal
        // channels.
        int red = Color.red(edited.getBitmap().getPixel(5, 5));
        assertTrue("red " + red, Math.abs(red - 150) <= 5);
    }

    /** Opens the editor from the layer list's edit button on the top one of two layers. */
    private static EditActivity editTopLayer(ImageElement bottom, ImageElement top) {
        // The session is shared across tests, so it is reset before the two layers go in, bottom
        // at index 0 and top at index 1.
        CollageSession session = CollageSession.getInstance();
        session.reset();
        session.setObjects(new ArrayList<Object>(Arrays.asList(bottom, top)));
        LayerListActivity layers = Robolectric.buildActivity(LayerListActivity.class).setup().get();
        RecyclerView list = layers.findViewById(R.id.list);
        // measure(0, 0) passes unspecified specs, and the 1000x2000 layout then creates the rows,
        // so findViewHolderForAdapterPosition returns row 0 instead of null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Row 0 is the top layer.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgEdit).performClick();
        // The edit button starts the editor for a result. Its intent is checked to target
        // EditActivity and then used as it is, so whatever the list puts in it reaches the editor.
        Intent edit = shadowOf(layers).getNextStartedActivityForResult().intent;
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        return Robolectric.buildActivity(EditActivity.class, edit).setup().get();
    }
}
