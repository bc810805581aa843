/*
 * Stand-in for the maker's ad client (com.dexati.adclient), which is not published anywhere the
 * build can fetch it. Banners: none is ever loaded, so the container the caller passes stays as
 * the caller left it.
 */
package com.dexati.adclient;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Puts a banner ad into a container. With no ads the container is left untouched: callers
 * already size and show it, so an empty slot is all the user sees.
 */
public class BannerAdLoader {

    /**
     * Loads a banner into the container (MainActivity, which may pass null when it only wants the
     * banner preloaded). Nothing is loaded.
     */
    public static void load(Activity activity, ViewGroup container) {
    }

    /**
     * Same as {@link #load(Activity, ViewGroup)} with the arguments the other way round. Callers
     * pass a FrameLayout or, in AICutActivity, a LinearLayout.
     */
    public static void loadBanner(ViewGroup container, Activity activity) {
    }
}
