package com.km.cutpaste.gallerywithflicker.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.fragment.app.Fragment;

/**
 * Tells whether a context or fragment may still take image loads (Glide refuses to start a load
 * for a destroyed activity), so adapters and screens skip loads that would fail after their screen
 * is closed. It looks at no network: local thumbnails load offline too.
 */
public class NetworkUtils {

    /**
     * False once the activity behind the context is finishing or destroyed; other contexts (the
     * application) are always usable.
     */
    public static boolean isValidContext(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == context) break;
            context = base;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return context != null;
    }

    public static boolean isNetworkAvailable(Context context) {
        return isValidContext(context);
    }

    /**
     * A fragment may load while it is attached to a live activity.
     */
    public static boolean isNetworkAvailable(Fragment fragment) {
        return fragment.isAdded() && isValidContext(fragment.getActivity());
    }
}
