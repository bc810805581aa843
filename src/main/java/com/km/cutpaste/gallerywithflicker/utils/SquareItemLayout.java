/*
 * Forces a square layout by re-measuring with the width spec in both dimensions.
 */
package com.km.cutpaste.gallerywithflicker.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Custom {@link android.widget.RelativeLayout} whose height always equals its measured width
 */
public class SquareItemLayout extends RelativeLayout
{
	
	public SquareItemLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public SquareItemLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public SquareItemLayout(Context context)
	{
		super(context);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// A provisional size from the specs; the super call below replaces it.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		
		int childWidthSize = getMeasuredWidth();
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
		
		// Both dimensions get an exact spec of the measured width. A cell 300 px wide measures
		// 300×300, and its children lay out in that square.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
	
}
