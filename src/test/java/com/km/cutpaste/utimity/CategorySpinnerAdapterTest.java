/*
 * Builds a CategorySpinnerAdapter over three DetectionType entries. It checks that only two
 * entries are offered and that one is checked at the start. It then checks a drop-down row's
 * label, and that clicking the row's check box passes that row's key to the listener and adds it
 * to the checked items.
 */
package com.km.cutpaste.utimity;

import static org.junit.Assert.assertEquals;

import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.km.cutpaste.cache.DetectionType;
import com.km.cutpaste.cache.SegmentColors;
import com.km.cutpaste.utim.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * The AI cut offers only the classes found in the mask, starts with the heaviest one, and lets the
 * user add more.
 */
@RunWith(RobolectricTestRunner.class)
public class CategorySpinnerAdapterTest {

    @Test
    public void offersFoundClassesFirstChecked() {
        // The third argument is false for "person" and true for the others. The expected count of
        // 2 and the key "sofa" at row 1 show that only "dog" and "sofa" are offered, in that
        // order.
        List<DetectionType> types = Arrays.asList(new DetectionType("person", 5, false),
                new DetectionType("dog", 5, true), new DetectionType("sofa", 3, true));
        // The labels are loaded before the adapter is built. Row 1 then shows "Sofa" while its key
        // stays "sofa".
        SegmentColors.loadLabels(RuntimeEnvironment.getApplication());
        final String[] checked = new String[1];
        CategorySpinnerAdapter adapter = new CategorySpinnerAdapter(RuntimeEnvironment.getApplication(),
                R.layout.spinner_item_extract_options, types, new CategorySpinnerAdapter.ItemCheckListener() {
                    @Override
                    public void onItemChecked(int position, String key) {
                        checked[0] = key;
                    }
                });
        assertEquals(2, adapter.getCount());
        // Only the first offered entry, "dog" (weight 5 against 3), starts out checked.
        assertEquals(Arrays.asList("dog"), adapter.getCheckedItems());

        // Position 1 is "sofa". Passing a null convert view makes the adapter build the row
        // itself.
        CheckBox row = adapter.getDropDownView(1, null, new FrameLayout(RuntimeEnvironment.getApplication()))
                .findViewById(R.id.cb_extract_option);
        assertEquals("Sofa", row.getText().toString());
        // The click checks the box, which reports the key and adds it after "dog" in the checked
        // list.
        row.performClick();
        assertEquals("sofa", checked[0]);
        assertEquals(Arrays.asList("dog", "sofa"), adapter.getCheckedItems());
    }
}
