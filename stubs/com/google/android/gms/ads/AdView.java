/*
 * Stand-in for Google Mobile Ads' AdView (play-services-ads), which is served only from Google's
 * own repository. A banner slot that never gets a banner: an empty layout.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The banner view the layouts place under the id adView. It is an empty FrameLayout, so with
 * wrap_content it takes no room, and loading a request leaves it empty.
 */
public class AdView extends FrameLayout {

    /** Used when a layout inflates the view. */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Asks for a banner. There is no ad network, so the view stays empty. */
    public void loadAd(AdRequest request) {
    }
}
