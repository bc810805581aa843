/*
 * Builds the help activity with Robolectric and drives it as a user would, finding the pager and
 * the Next button by id and clicking the button.
 */
package com.km.cutpaste.appintro.ui.mainTabs.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.km.cutpaste.utim.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The template help, as the templates screen opens it: Next walks its slides, and on the last
 * one reads Done and closes the help.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickPixHelpTest {

    @Test
    public void nextWalksTheSlidesThenDoneCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuickPixHelp.class);
        intent.putExtra("fromInner", true);
        QuickPixHelp help = Robolectric.buildActivity(QuickPixHelp.class, intent).setup().get();
        ViewPager pager = help.findViewById(R.id.intro_pager);
        Button next = help.findViewById(R.id.btn_intro_next);
        // With three pages, at indices 0 to 2, two clicks from page 0 land on index 2, the last
        // page, which is why the label is checked there.
        assertEquals(3, pager.getAdapter().getCount());

        next.performClick();
        next.performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(help.getString(R.string.btn_intro_done), next.getText().toString());
        // Checking before the third click shows that only the click made on the last page ends the
        // activity; reaching that page does not.
        assertFalse(help.isFinishing());
        next.performClick();
        assertTrue(help.isFinishing());
    }
}
