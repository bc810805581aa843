package com.km.inapppurchase;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dexati.adclient.AdManager;
import com.km.cutpaste.utim.R;

/**
 * Rewarded videos offered in place of a purchase ("pro by video"). Whether they are switched on
 * for the user is kept in the app's preferences (MainActivity switches them on for a former
 * buyer); the videos come from the ad client, which grants the reward once one has been watched.
 * A granted reward enables the pro extras for the rest of the session (isRewardActive).
 */
public class RewardVideoManager {

    private static final String TAG = "RewardVideoManager";
    private static final String ENABLED_KEY = "reward_video_enabled";

    /** Placement number the ad client is given for the rewarded video, as the upgrade screens. */
    private static final int PLACEMENT = 1;

    private static RewardVideoManager instance;

    /** Set when a video has been watched to the end; lasts as long as the app's process. */
    private static boolean rewardGranted;

    /** The screen that shows the video; the ad client needs an activity to show it over. */
    private Context context;

    private RewardVideoManager(Context context) {
        this.context = context;
    }

    /** The manager, bound to the screen that asks now. */
    public static RewardVideoManager getInstance(Context context) {
        if (instance == null) {
            instance = new RewardVideoManager(context);
        } else {
            instance.context = context;
        }
        return instance;
    }

    public static void setEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(ENABLED_KEY, enabled).commit();
    }

    private static boolean isEnabled(Context context) {
        return prefs(context).getBoolean(ENABLED_KEY, false);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getString(R.string.app_name), 0);
    }

    /** Whether a video watched in this session has enabled the pro extras. */
    public static boolean isRewardActive() {
        return rewardGranted;
    }

    /**
     * Shows a rewarded video when they are switched on for the user and one is ready; the
     * listener is told once it has been watched to the end. Otherwise nothing is shown and the
     * listener is not called.
     */
    public void showAd(final RewardGrantListener listener) {
        if (!isEnabled(context) || !(context instanceof Activity)
                || !AdManager.isRewardedVideoReady()) {
            Log.v(TAG, "No rewarded video to show");
            return;
        }
        AdManager.showRewardedVideo(PLACEMENT, (Activity) context, new RewardGrantListener() {
            @Override
            public void onRewardGranted() {
                rewardGranted = true;
                listener.onRewardGranted();
            }
        });
    }
}
