/*
 * Stand-in for the maker's ad client (com.dexati.adclient), which is not published anywhere the
 * build can fetch it. BannerAdLoader under the name FaceImageSelectionScreen uses: no banner.
 */
package com.dexati.adclient;

import android.app.Activity;
import android.view.ViewGroup;

/** Banner loader under a second name. Loads nothing, as BannerAdLoader. */
public class AdBannerLoader {

    /** Same as {@link BannerAdLoader#loadBanner(ViewGroup, Activity)}: the container stays empty. */
    public static void loadBanner(ViewGroup container, Activity activity) {
    }
}
