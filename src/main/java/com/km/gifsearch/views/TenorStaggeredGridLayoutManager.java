/*
 * StaggeredGridLayoutManager variant that differs only in turning off item prefetch, so
 * RecyclerView does not build items ahead of them scrolling into view; span count, orientation and
 * XML attributes are handled by the superclass.
 */
package com.km.gifsearch.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Staggered grid manager. Both constructors call setItemPrefetchEnabled(false) right after the superclass constructor.
 */
public class TenorStaggeredGridLayoutManager extends StaggeredGridLayoutManager{
    public TenorStaggeredGridLayoutManager (Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)   {
            super(context, attrs, defStyleAttr, defStyleRes);
            setItemPrefetchEnabled(false);
        }

        public TenorStaggeredGridLayoutManager(int spanCount, int orientation) {
            super(spanCount, orientation);
            setItemPrefetchEnabled(false);
        }
}
