package com.km.cutpaste.crazaart.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A template cell of the home grid is half again as tall as it is wide. */
@RunWith(RobolectricTestRunner.class)
public class HomeGridLayoutTest {

    @Test
    public void cellIsOneAndAHalfTimesAsTallAsWide() {
        HomeGridLayout cell = new HomeGridLayout(RuntimeEnvironment.getApplication());
        cell.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(540, cell.getMeasuredWidth());
        assertEquals(810, cell.getMeasuredHeight());
    }
}
