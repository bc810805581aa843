/*
 * Turns a cut-out picture into a motion effect. After the first layout pass it loads the cut-out
 * PNG and its original image in the background and hands both to MotionEffectView, which builds
 * repeated frames either one way (left or right, set by the flip flag) or in both directions.
 * Buttons, labels, swipes and the two seek bars all rebuild frames the same way: clear saved, pick
 * forward or bidirectional frames by centerMode, then invalidate. The adjust panel commits or
 * rolls back opacity and repeat through savedAlpha and savedRepeat, and the saved flag decides
 * whether leaving asks to save first.
 */
package com.km.cutpaste.motions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dexati.adclient.AdManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.km.cutpaste.ShareActivity;
import com.km.cutpaste.cache.EditorConfig;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utim.ExitSaveDialog;
import com.km.cutpaste.utimity.ImageInfo;
import com.km.cutpaste.utimity.ProgressDialogHelper;
import com.km.cutpaste.utimity.SaveImageTask;
import com.km.cutpaste.utimity.ImageUtils;

import java.io.File;

public class MotionScreen extends AppCompatActivity {

    private MotionEffectView motionView;
    private Button cancelButton, okButton;
    private SeekBar repeatSeekBar, opacitySeekBar;
    private FloatingActionButton leftButton, rightButton, centerButton;
    private TextView leftLabel, rightLabel, centerLabel;
    private LinearLayout adjustLayout, directionLayout, centerLayout;
    private RelativeLayout settingLayout;
    private SaveImageTask saveTask;
    /**
     * Cleared by every edit and set only after SaveImageTask reports a written file, so
     * onBackPressed knows whether to offer saving.
     */
    private boolean saved = false;
    /**
     * Chooses which frame builder the seek bars and cancel use: true means
     * buildBidirectionalFrames, false means buildForwardFrames with the current flip.
     */
    private boolean centerMode = false;
    /**
     * Last values committed with OK, which cancel restores; before any OK, cancel falls back to
     * 144 and 4.
     */
    private int savedAlpha = 144;
    private int savedRepeat = 4;

    private String imagePath;
    /**
     * Derived in loadImages from imagePath: the cut-out PNG and the original image stored beside
     * it in the advance cut directory.
     */
    private String pngPath, jpgPath;
    private Bitmap pngBitmap, jpgBitmap;
    private ImageInfo imageInfo;
    private AsyncTask<Void, Void, Void> loadTask;

    static {
        // Lets AppCompat inflate vector drawables from resources; it runs once when the class
        // loads, before any instance is created.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motion_screen);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Path of the image being edited; if the extra is absent it stays null and loadImages
        // loads nothing.
        imagePath = getIntent().getStringExtra("editimagepath");
        motionView = findViewById(R.id.motionView);
        repeatSeekBar = findViewById(R.id.seekBarRepeat);
        opacitySeekBar = findViewById(R.id.seekBarOpacity);
        adjustLayout = findViewById(R.id.layoutAdjust);
        settingLayout = findViewById(R.id.layoutSetting);
        directionLayout = findViewById(R.id.layoutDirection);
        centerLayout = findViewById(R.id.layout_center);

        leftButton = findViewById(R.id.image_left);
        centerButton = findViewById(R.id.image_center);
        rightButton = findViewById(R.id.image_right);
        leftLabel = findViewById(R.id.text_left);
        centerLabel = findViewById(R.id.text_center);
        rightLabel = findViewById(R.id.text_right);

        // The right button and right label share one action: flip the image, rebuild one-way
        // frames with the current repeat count, and keep the fab highlights in step; the left pair
        // below does the same without the flip.
        rightButton.setOnClickListener(v -> {
            saved = false;
            centerMode = false;
            leftButton.setSelected(false);
            centerButton.setSelected(false);
            rightButton.setSelected(true);
            motionView.setFlipped(true);
            motionView.buildForwardFrames(motionView.getRepeatCount());
            motionView.invalidate();
        });

        rightLabel.setOnClickListener(v -> {
            saved = false;
            centerMode = false;
            leftButton.setSelected(false);
            centerButton.setSelected(false);
            rightButton.setSelected(true);
            motionView.setFlipped(true);
            motionView.buildForwardFrames(motionView.getRepeatCount());
            motionView.invalidate();
        });

        // Center switches to frames in both directions and leaves the flip flag as it was.
        centerButton.setOnClickListener(v -> {
            saved = false;
            centerMode = true;
            leftButton.setSelected(false);
            centerButton.setSelected(true);
            rightButton.setSelected(false);
            motionView.buildBidirectionalFrames(motionView.getRepeatCount());
            motionView.invalidate();
        });

        centerLabel.setOnClickListener(v -> {
            saved = false;
            centerMode = true;
            leftButton.setSelected(false);
            centerButton.setSelected(true);
            rightButton.setSelected(false);
            motionView.buildBidirectionalFrames(motionView.getRepeatCount());
            motionView.invalidate();
        });

        // The shared colour state list tints each fab by its selected state, so setSelected alone
        // changes which direction looks active; center starts selected to match the bidirectional
        // mode set after loading.
        ColorStateList csl = ContextCompat.getColorStateList(this, R.color.selectable_fab_colorlist_home);
        leftButton.setBackgroundTintList(csl);
        centerButton.setBackgroundTintList(csl);
        rightButton.setBackgroundTintList(csl);
        centerButton.setSelected(true);
        leftButton.setSelected(false);
        rightButton.setSelected(false);

        leftButton.setOnClickListener(v -> {
            saved = false;
            centerMode = false;
            motionView.setFlipped(false);
            leftButton.setSelected(true);
            centerButton.setSelected(false);
            rightButton.setSelected(false);
            motionView.buildForwardFrames(motionView.getRepeatCount());
            motionView.invalidate();
        });

        leftLabel.setOnClickListener(v -> {
            saved = false;
            centerMode = false;
            motionView.setFlipped(false);
            leftButton.setSelected(true);
            centerButton.setSelected(false);
            rightButton.setSelected(false);
            motionView.buildForwardFrames(motionView.getRepeatCount());
            motionView.invalidate();
        });

        // The adjust panel starts hidden; onAdjustClick shows it in place of the settings panel.
        adjustLayout.setVisibility(View.GONE);

        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                saved = false;
                // Maps progress to an 8-bit alpha with integer arithmetic, e.g. progress 50 gives
                // 255*50/100 = 127. Frames are rebuilt after the alpha is set, in the current
                // mode, so the preview reflects it.
                int alpha = 255 * progress / 100;
                motionView.setAlphaValue(alpha);
                if (centerMode)
                    motionView.buildBidirectionalFrames(motionView.getRepeatCount());
                else
                    motionView.buildForwardFrames(motionView.getRepeatCount());
                motionView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        repeatSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                saved = false;
                // Progress below 3 is shifted up by 3, so the repeat count is never under 3: 0, 1
                // and 2 give 3, 4 and 5, while 3 and above pass through unchanged, so 0 and 3 both
                // give 3.
                if (progress < 3) {
                    if (centerMode)
                        motionView.buildBidirectionalFrames(progress + 3);
                    else
                        motionView.buildForwardFrames(progress + 3);
                } else {
                    if (centerMode)
                        motionView.buildBidirectionalFrames(progress);
                    else
                        motionView.buildForwardFrames(progress);
                }
                motionView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        okButton = findViewById(R.id.btnOk);
        cancelButton = findViewById(R.id.btnCancel);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK commits the view's current alpha and repeat count as the values cancel will
                // roll back to, then swaps back to the settings panel.
                savedAlpha = motionView.getAlphaValue();
                savedRepeat = motionView.getRepeatCount();
                adjustLayout.setVisibility(View.GONE);
                settingLayout.setVisibility(View.VISIBLE);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the last committed alpha and repeat count; the frames are rebuilt in
                // the current direction mode.
                saved = false;
                motionView.setAlphaValue(savedAlpha);
                if (centerMode)
                    motionView.buildBidirectionalFrames(savedRepeat);
                else
                    motionView.buildForwardFrames(savedRepeat);
                motionView.invalidate();
                adjustLayout.setVisibility(View.GONE);
                settingLayout.setVisibility(View.VISIBLE);
            }
        });

        motionView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself on the first layout pass, so the body runs at most once. The
                // images load from here, because setBitmaps fits them to the view's size.
                motionView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                loadImages();
            }
        });

        // Tapping the center layout only sets bidirectional mode; unlike the center button it
        // leaves the fab selection unchanged.
        centerLayout.setOnClickListener(v -> {
            saved = false;
            centerMode = true;
            motionView.buildBidirectionalFrames(motionView.getRepeatCount());
            motionView.invalidate();
        });

        // Horizontal swipes on the preview act like the right and left buttons; up and down swipes
        // keep SwipeTouchListener's empty defaults.
        motionView.setOnTouchListener(new SwipeTouchListener(this) {
            @Override
            public void onSwipeRight() {
                saved = false;
                centerMode = false;
                motionView.setFlipped(true);
                leftButton.setSelected(false);
                centerButton.setSelected(false);
                rightButton.setSelected(true);
                motionView.buildForwardFrames(motionView.getRepeatCount());
                motionView.invalidate();
            }

            @Override
            public void onSwipeLeft() {
                saved = false;
                centerMode = false;
                leftButton.setSelected(true);
                centerButton.setSelected(false);
                rightButton.setSelected(false);
                motionView.setFlipped(false);
                motionView.buildForwardFrames(motionView.getRepeatCount());
                motionView.invalidate();
            }
        });

        // Shows an ad on entry only when AdManager reports one ready.
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd((Context) this);
        }

    }

    @SuppressLint("StaticFieldLeak")
    private void loadImages() {
        // The anonymous AsyncTask holds a reference to the activity, hence the lint suppression.
        // onPreExecute runs on the UI thread, so the progress dialog exists before decoding
        // starts.
        loadTask = new AsyncTask<Void, Void, Void>() {
            ProgressDialogHelper progressHelper;

            @Override
            protected void onPreExecute() {
                progressHelper = new ProgressDialogHelper(MotionScreen.this);
            }

            @Override
            protected Void doInBackground(Void... params) {
                if (imagePath != null) {
                    String mName = new File(imagePath).getName();
                    // Drops the extension and the trim suffix to get the base name, then appends
                    // the crop and original suffixes to build both sibling paths; e.g. base name
                    // photo gives photo + cropSuffix + .png.
                    mName = mName.substring(0, mName.lastIndexOf("."));
                    mName = mName.replace(EditorConfig.trimSuffix, "");
                    String dir = EditorConfig.advanceCutDir + File.separatorChar;
                    pngPath = dir + mName + EditorConfig.cropSuffix + ".png";
                    jpgPath = dir + mName + EditorConfig.originalSuffix + ".jpg";
                    // The original may be stored as JPG or PNG; the .png name is tried only when
                    // the .jpg file is missing.
                    if (!(new File(jpgPath).exists()))
                        jpgPath = dir + mName + EditorConfig.originalSuffix + ".png";
                    // Both bitmaps are decoded only if both files exist; otherwise they keep their
                    // earlier values, null on the first load.
                    if ((new File(pngPath).exists()) && (new File(jpgPath).exists())) {
                        pngBitmap = loadBitmap(pngPath);
                        jpgBitmap = loadBitmap(jpgPath);
                    }
                    // Image info is read from the untrimmed cut-out, before trimTransparent crops
                    // away its transparent border.
                    imageInfo = ImageUtils.getImageInfo(pngBitmap);
                    pngBitmap = ImageUtils.trimTransparent(pngBitmap);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (progressHelper != null) {
                    progressHelper.dismiss();
                    progressHelper = null;
                }
                // The view is configured only when both bitmaps and the info are present; if any
                // is missing the preview gets nothing. On success it starts in center mode with
                // repeat count 4.
                if ((pngBitmap != null) & (jpgBitmap != null) & (imageInfo != null)) {
                    centerMode = true;
                    leftButton.setSelected(false);
                    centerButton.setSelected(true);
                    rightButton.setSelected(false);
                    motionView.setBitmaps(jpgBitmap, pngBitmap);
                    motionView.setImageInfo(imageInfo);
                    motionView.setRepeatCount(4);
                    motionView.buildBidirectionalFrames(motionView.getRepeatCount());
                    motionView.invalidate();
                }
            }
        };
        loadTask.execute();
    }

    /**
     * Decodes at full size with default options; BitmapFactory returns null when the file can't be
     * decoded.
     */
    public Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }


    /**
     * Swaps the settings panel for the adjust panel; INVISIBLE keeps the settings panel's space in
     * the layout.
     */
    public void onAdjustClick(View v) {
        adjustLayout.setVisibility(View.VISIBLE);
        settingLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Toggles the flip flag and rebuilds one-way frames, leaving center mode, after reapplying the
     * loaded image info when there is one. The fab selection is not updated here.
     */
    public void onDirectionClick(View v) {
        saved = false;
        centerMode = false;
        if (imageInfo != null)
            motionView.setImageInfo(imageInfo);
        if (motionView.isFlipped()) {
            motionView.setFlipped(false);
            motionView.buildForwardFrames(motionView.getRepeatCount());
            motionView.invalidate();
        } else {
            motionView.setFlipped(true);
            motionView.buildForwardFrames(motionView.getRepeatCount());
            motionView.invalidate();
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_motion, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home is routed through onBackPressed so it gets the same panel-closing and unsaved-changes
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_save) {
            saveImage();
        }
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Renders the final bitmap from the view and saves it in the background; on success the state
     * is marked saved and ShareActivity opens with the file path under imageUrl.
     */
    private void saveImage() {
        saveTask = new SaveImageTask(this, motionView.getFinalBitmap(), true, new SaveImageTask.OnImageSavedListener() {
            @Override
            public void onFileSaved(File file) {
                saved = true;
                Intent shareIntent = new Intent(MotionScreen.this, ShareActivity.class);
                shareIntent.putExtra("imageUrl", file.getPath());
                startActivity(shareIntent);
            }
        });
        saveTask.execute();
    }

    /**
     * Back works in three steps: an open adjust panel is closed without leaving; unsaved work
     * opens the exit-save dialog, whose exit path shows a ready ad and then finishes; saved work
     * shows a ready ad and finishes at once.
     */
    @Override
    public void onBackPressed() {
        if (adjustLayout.getVisibility() == View.VISIBLE) {
            adjustLayout.setVisibility(View.GONE);
            settingLayout.setVisibility(View.VISIBLE);
            return;
        }
        if (!saved) {
            ExitSaveDialog.showExitSaveDialog(this, new ExitSaveDialog.ExitSaveListener() {
                @Override
                public void onSave() {
                    saveImage();
                }

                @Override
                public void onExit() {
                    if (AdManager.isAdReady(getApplication())) {
                        AdManager.showAd((Context) MotionScreen.this);
                    }
                    // Calls the superclass handler directly, because calling onBackPressed here
                    // would re-enter this override and show the dialog again.
                    MotionScreen.super.onBackPressed();
                }
            });
        } else {
            if (AdManager.isAdReady(getApplication()))
                AdManager.showAd((Context) MotionScreen.this);
            super.onBackPressed();
        }
    }

}
