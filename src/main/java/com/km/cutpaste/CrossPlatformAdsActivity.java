/*
 * Shows a full-screen cross-promotion ad chosen at random from the ad list that ObjectFileStore
 * reads from its ads file. onCreate picks one FaceItem into currentAd, then fills the views. The
 * item's getFaceCategory value is played as a looping video, getFaceUrl is decoded as the icon,
 * and getFaceThumb is used as the store package id. A handler countdown hides the counter and
 * reveals the close button after three one-second ticks. Back presses are ignored until then.
 */
package com.km.cutpaste;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.ImageUtils;
import com.km.cutpaste.utimity.ObjectFileStore;
import com.km.userdata.FaceItem;
import com.km.userdata.UserData;

public class CrossPlatformAdsActivity extends AppCompatActivity {

    private ImageView closeButton;
    private TextView counterText;
    private VideoView videoView;
    private ImageView appIconView;
    private ImageView adImageView;
    private TextView appNameText;
    private TextView descriptionText;
    private Handler handler = new Handler();
    /**
     * Seconds left before the ad can be closed. The shown values run 2, 1, then 0, at which point
     * the counter is hidden instead, so the close button appears after three seconds.
     * onBackPressed reads the same field.
     */
    private int countdown = 3;


    /**
     * Stays null when the ads file is missing or its list is empty. setupVideo, bindAppInfo and
     * openPlayStore each return early on null, leaving the screen without content.
     */
    private FaceItem currentAd;

    static {
        // Runs once per class load, so AppCompat can inflate vector drawables from resources on
        // this screen.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cross_platform_ads);

        UserData userData = (UserData) ObjectFileStore.readSerializable(this, ObjectFileStore.adsInfoFile);
        if (userData != null) {
            if (userData.getAds().size() > 0) {
                // Any of the ads, the only one included (randomInt needs two distinct bounds).
                int last = userData.getAds().size() - 1;
                // Worked case: with four ads, last is 3, so randomInt gets bounds 0 and 3. With
                // one ad, last is 0 and index 0 is used without calling it.
                int index = last > 0 ? ImageUtils.randomInt(0, last) : 0;
                currentAd = userData.getAds().get(index);
            }
        }

        // initViews must run before the next three calls, because they dereference the view fields
        // it assigns.
        initViews();
        setupVideo();
        bindAppInfo();
        startCountdown();
    }

    private void setupVideo() {
        // Stops any running playback before a new source is set.
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
        }
        if (currentAd == null) {
            return;
        }

        String videoUrl = currentAd.getFaceCategory();
        videoView.setVideoURI(Uri.parse(videoUrl));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Looping keeps the ad video playing until the user leaves the screen.
                mediaPlayer.setLooping(true);
                if (!mediaPlayer.isPlaying()) {
                    videoView.start();
                }
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                // Returning true marks the error as handled, so VideoView shows no error dialog
                // and the screen stays up without video.
                return true;
            }
        });
    }

    /**
     * The icon is decoded from the local file path in getFaceUrl. A null bitmap from a failed
     * decode leaves the icon view empty; without an ad the views stay empty, as in setupVideo.
     */
    private void bindAppInfo() {
        if (currentAd == null) {
            return;
        }
        Bitmap appIcon = BitmapFactory.decodeFile(currentAd.getFaceUrl());
        appIconView.setImageBitmap(appIcon);
        descriptionText.setText(currentAd.getFaceTag());
        appNameText.setText(currentAd.getFaceImage());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    private void initViews() {
        closeButton = findViewById(R.id.image_view_close);
        counterText = findViewById(R.id.text_view_counter);
        videoView = findViewById(R.id.video_view_cross_promotion);
        appIconView = findViewById(R.id.image_view_app_icon);
        appNameText = findViewById(R.id.text_view_app_name);
        descriptionText = findViewById(R.id.text_view_description);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Tapping this view opens a fixed web address through any app that handles ACTION_VIEW.
        adImageView = findViewById(R.id.text_ads);
        adImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://www.appmaker.example/"));
                startActivity(i);
            }
        });
    }

    // Back is blocked until the countdown has finished
    @Override
    public void onBackPressed() {
        // The system back action runs only once countdown has reached zero. Before that the press
        // is dropped.
        if (countdown <= 0)
            super.onBackPressed();
    }


    /**
     * Each tick re-posts itself one second later until countdown reaches zero, so one call drives
     * the whole countdown.
     */
    private void startCountdown() {
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                countdown--;
                counterText.setText("" + countdown);

                if (countdown <= 0) {
                    counterText.setVisibility(View.GONE);
                    closeButton.setVisibility(View.VISIBLE);
                } else {
                    startCountdown();
                }
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Has the View-parameter signature of a layout click handler. The activity finishes even when
     * no ad was loaded.
     */
    public void onClickGetApp(View view) {
        openPlayStore();
        finish();
    }

    private void openPlayStore() {
        if (currentAd == null) {
            return;
        }
        String appPackage = currentAd.getFaceThumb();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage));
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage)));
        }
    }
}
