package com.km.cutpaste.crazaart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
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
        CollageSession session = CollageSession.getInstance();
        session.reset();
        session.setObjects(new ArrayList<Object>(Arrays.asList(bottom, top)));
        LayerListActivity layers = Robolectric.buildActivity(LayerListActivity.class).setup().get();
        RecyclerView list = layers.findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Row 0 is the top layer.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgEdit).performClick();
        Intent edit = shadowOf(layers).getNextStartedActivityForResult().intent;
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());

        EditActivity editor = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
        ((SeekBar) editor.findViewById(R.id.seekbar_adjust_opacity)).setProgress(100);
        editor.onOpacityApply(null);
        editor.onClickDone(null);

        assertTrue(editor.isFinishing());
        ImageElement edited = (ImageElement) session.getObjects().get(1);
        assertNotSame(top, edited);
        assertEquals(100, edited.getAlpha());
        assertEquals(255, bottom.getAlpha());
    }
}
