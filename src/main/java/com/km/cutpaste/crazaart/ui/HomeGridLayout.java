package com.km.cutpaste.crazaart.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class HomeGridLayout extends LinearLayout {

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec passed on is the raw width measure spec scaled by 1.5; the incoming
        // height spec is never used.
        super.onMeasure(widthMeasureSpec, ((int) (((double) widthMeasureSpec) * 1.5d)));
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
