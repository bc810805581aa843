/*
 * Returns Glide's request manager for a context, activity or fragment, cast to AppRequestManager
 * so callers start chains that return the app's builder types. Each cast throws ClassCastException
 * if Glide hands back a different manager class.
 */
package com.km.cutpaste;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

public final class GlideUtils {

    public static AppRequestManager with(Context ctx) {
        return (AppRequestManager) Glide.with(ctx);
    }

    public static AppRequestManager with(Activity act) {
        return (AppRequestManager) Glide.with(act);
    }

    public static AppRequestManager with(FragmentActivity act) {
        return (AppRequestManager) Glide.with(act);
    }

    public static AppRequestManager with(Fragment context) {
        return (AppRequestManager) Glide.with(context);
    }
}
