package com.km.cutpaste.memecreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;

import com.km.cutpaste.utim.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The meme creator's style button opens this screen with the current style as "value"; a tap on
 * a style hands that style back.
 */
@RunWith(RobolectricTestRunner.class)
public class MemeStylesActivityTest {

    @Test
    public void pickedStyleIsReturned() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemeStylesActivity.class);
        intent.putExtra("value", 2);
        MemeStylesActivity activity = Robolectric.buildActivity(MemeStylesActivity.class, intent).setup().get();
        // The current style is the framed one.
        assertTrue(((ColorDrawable) activity.findViewById(R.id.frame_style_2).getBackground()).getAlpha() > 0);
        assertEquals(0, ((ColorDrawable) activity.findViewById(R.id.frame_style_3).getBackground()).getAlpha());

        activity.findViewById(R.id.frame_style_4).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(4, shadowOf(activity).getResultIntent().getIntExtra("value", 0));
    }
}
