/*
 * Stand-in for the maker's ad client (com.dexati.adclient), which is not published anywhere the
 * build can fetch it. BannerAdLoader under the name TemplateProDownloaderScreen uses: no banner.
 */
package com.dexati.adclient;

import android.app.Activity;
import android.view.ViewGroup;

/** Banner loader under a third name. Loads nothing, as BannerAdLoader. */
public class BannerAdHelper {

    /** Same as {@link BannerAdLoader#loadBanner(ViewGroup, Activity)}: the container stays empty. */
    public static void showBanner(ViewGroup container, Activity activity) {
    }
}
