package com.km.cutpaste.crazaart.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class HomeGridLayout extends LinearLayout {

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is exactly 1.5 times the given width (a 540 px wide cell is 810 px tall); the
        // incoming height spec is never used.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                (int) (MeasureSpec.getSize(widthMeasureSpec) * 1.5d), MeasureSpec.EXACTLY));
    }

	public HomeGridLayout(Context context) {
		super(context);
	}

	public HomeGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HomeGridLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
}
