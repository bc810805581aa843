package com.km.cutpaste.crazaart.layer;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;

import androidx.recyclerview.widget.RecyclerView;

import com.km.cutpaste.crazaart.cache.CollageSession;
import com.km.cutpaste.crazaart.collageedit.model.ImageElement;
import com.km.cutpaste.utim.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The template editor's layer list shows the top layer first; a layer's up arrow puts it over the
 * one above it, and the editor's session is drawn in the new order.
 */
@RunWith(RobolectricTestRunner.class)
public class LayerListActivityTest {

    @Test
    public void upArrowPutsTheLayerOnTop() {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        ImageElement bottom = new ImageElement(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), resources);
        ImageElement top = new ImageElement(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), resources);
        CollageSession session = CollageSession.getInstance();
        session.reset();
        // The editor draws its objects in list order, so the last one is on top.
        session.setObjects(new ArrayList<Object>(Arrays.asList(bottom, top)));

        LayerListActivity screen = Robolectric.buildActivity(LayerListActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imgUp).performClick();

        assertSame(top, session.getObjects().get(0));
        assertSame(bottom, session.getObjects().get(1));
        assertTrue(session.isModified());
    }
}
