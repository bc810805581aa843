/*
 * Launcher screen that routes to MainActivity. Returning users go there at once after the ad
 * interval is set from launch count and ad consent; on a first launch it waits up to five seconds
 * while launch info may be fetched, and whichever finishes first, the timer or the loader
 * callback, navigates. The navigated flag makes navigation and the first-launch flag update happen
 * once.
 */
package com.km.cutpaste.utim;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.dexati.adclient.AdClientInfo;
import com.dexati.adclient.AdManager;
import com.km.cutpaste.MainActivity;
import com.km.cutpaste.gallerywithflicker.utils.NetworkUtils2;
import com.km.cutpaste.utimity.AicutInfoLoader;
import com.km.cutpaste.utimity.PreferenceHelper;
import com.km.userdata.UserData;

public class SplashScreen extends AppCompatActivity {
    private final int splashDelayMillis = 5000;
    private boolean navigated = false;
    private final Handler splashHandler = new Handler();
    private Runnable splashTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        int appLaunchCount = PreferenceHelper.getAppLaunchCount(this);
        // A launch count of 0 takes the first-launch path even if the first-launch flag is already
        // cleared.
        if (appLaunchCount != 0 && !PreferenceHelper.isFirstTimeLaunch(this)) {
            final boolean consent = AdClientInfo.isConsentGiven(this);
            // Launches 1 to 30 without consent get 45 s; with consent, launches 1 to 5 get (60 -
            // count) s, e.g. count 3 gives 57000 ms; everything else, such as consent at launch 10
            // or any launch above 30, gets 30 s.
            if (appLaunchCount <= 30 && (!consent || appLaunchCount <= 5)) {
                if (!consent) {
                    AdManager.interval = 45 * 1000;
                } else {
                    AdManager.interval = (60 - appLaunchCount) * 1000;
                }
            } else {
                AdManager.interval = 30 * 1000;
            }
            Intent i = new Intent(SplashScreen.this, MainActivity.class);
            startActivity(i);
            finish();
        } else {
            fetchLaunchInfo();
            splashTask = new Runnable() {
                @Override
                public void run() {
                    if (!navigated) {
                        navigated = true;
                        PreferenceHelper.setFirstTimeLaunch(SplashScreen.this, false);
                        Intent i = new Intent(SplashScreen.this, MainActivity.class);
                        startActivity(i);
                        finish();
                    }
                }
            };
            splashHandler.postDelayed(splashTask, splashDelayMillis);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing the pending timer while stopped keeps it from starting MainActivity in the
        // background; onRestart posts it again with a fresh full delay.
        if (splashTask != null) {
            splashHandler.removeCallbacks(splashTask);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (splashTask != null && !navigated) {
            splashHandler.postDelayed(splashTask, splashDelayMillis);
        }
    }

    private void fetchLaunchInfo() {
        long current_time = System.currentTimeMillis();
        long last_check_time = PreferenceHelper.getLastAiCutEnableDate(this);
        long difference = current_time - last_check_time;
        // 259200000 ms is 3 x 24 x 60 x 60 x 1000; the loader runs only if more than that has
        // passed since the stored time and a network is available, otherwise only the timer
        // navigates.
        final long THREE_DAYS = 259200000L;
        if (difference > THREE_DAYS) {
            Context context = SplashScreen.this;
            if (NetworkUtils2.isNetworkAvailable(context)) {
                String endPoint = "https://ads.example/adserver/api/2/cutpastephotoslaunch";
                new AicutInfoLoader(context, new AicutInfoLoader.AicutInfoListener() {
                    @Override
                    public void onInfoLoaded(UserData info) {
                        if (!navigated && !isFinishing()) {
                            navigated = true;
                            PreferenceHelper.setFirstTimeLaunch(SplashScreen.this, false);
                            Intent i = new Intent(SplashScreen.this, MainActivity.class);
                            startActivity(i);
                            finish();
                        }
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, endPoint);
            }
        }
    }

}
