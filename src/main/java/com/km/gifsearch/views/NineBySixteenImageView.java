/*
 * Image view whose height always follows its measured width at a 9:16 ratio, whatever height the
 * layout requested.
 */
package com.km.gifsearch.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class NineBySixteenImageView extends AppCompatImageView {
    public NineBySixteenImageView(Context context) {
        super(context);
    }

    public NineBySixteenImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NineBySixteenImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The superclass measures first so the width respects the parent; only the height is
        // replaced. Example: width 320 gives 180, and the cast truncates, so 100 gives 56.
        int width = getMeasuredWidth();
        int height = (int)(width * ((float)9 / (float)16));
        setMeasuredDimension(width, height);
    }
}
