/*
 * Loads a cutout and its original photo, shows the photo with a stone or gold rendering of the
 * cutout laid on top, and saves the composed view. After the view's first layout, loadImages works
 * out both file paths from the passed image path and decodes and trims the cutout off the UI
 * thread. It then hands the bitmaps and the cutout bounds to the view and starts the stone effect.
 * The switch toggles between the gold and stone effects. Each EffectTask result replaces the
 * overlay and clears the view's saved flag, which onBackPressed checks before offering to save.
 */
package com.km.cutpaste.stonestatue;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.dexati.adclient.AdManager;
import com.km.cutpaste.ShareActivity;
import com.km.cutpaste.cache.EditorConfig;
import com.km.cutpaste.stonestatue.effects.StoneEffects;
import com.km.cutpaste.utim.ExitSaveDialog;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.ImageInfo;
import com.km.cutpaste.utimity.ImageUtils;
import com.km.cutpaste.utimity.ProgressDialogHelper;
import com.km.cutpaste.utimity.SaveImageTask;

import java.io.File;

public class StoneStatusScreen extends AppCompatActivity {

    private StoneStatueEffectView effectView;

    private String imagePath;
    private String pngPath;
    private String jpgPath;

    private Bitmap cutBitmap, photoBitmap;
    private ImageInfo imageInfo;

    /**
     * Effect codes that EffectTask compares against to pick the effect to apply.
     */
    private int stoneType = 1;
    private int goldType = 2;

    private SaveImageTask loadingDialog;
    private AsyncTask<Void, Void, Void> loadTask;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stone_statue_screen);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The images load after effectView's first layout pass, because setBitmaps fits the
        // photo to the view's size.
        imagePath = getIntent().getStringExtra("imgPath");

        effectView = findViewById(R.id.motionView);
        effectView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself at once, so later layout passes do not load the
                // images again.
                effectView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                loadImages();
            }
        });

        Switch switchEffects = findViewById(R.id.switch_effects);
        switchEffects.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Checked selects gold and unchecked selects stone; each change starts a new
                // EffectTask.
                if (isChecked) {
                    onGoldEffectClick(null);
                } else {
                    onStoneEffectClick(null);
                }
            }
        });

        if (AdManager.isAdAvailable(getApplication())) {
            AdManager.showAd((Context) this);
        }

    }

    /**
     * Each effect starts from the trimmed cutout, not from the previous result, so switching back
     * and forth never stacks effects.
     */
    public void onStoneEffectClick(View v) {
        new EffectTask(stoneType, cutBitmap).execute();
    }

    public void onGoldEffectClick(View v) {
        new EffectTask(goldType, cutBitmap).execute();
    }



    @SuppressLint("StaticFieldLeak")
    private void loadImages() {
        loadTask = new AsyncTask<Void, Void, Void>() {

            ProgressDialogHelper dialog;

            @Override
            protected void onPreExecute() {
                dialog = new ProgressDialogHelper(StoneStatusScreen.this);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                if (imagePath != null) {
                    File file = new File(imagePath);
                    String fileName = file.getName();
                    // Strips the extension and the trim suffix to get the base name shared by the
                    // crop and original files. The file name must contain a dot, or substring
                    // throws.
                    String cutoutName = fileName.substring(0, fileName.lastIndexOf("."));
                    String temp = cutoutName.replace(EditorConfig.trimSuffix, "");
                    String mainPath = EditorConfig.advanceCutDir + File.separatorChar;
                    pngPath = mainPath + temp + EditorConfig.cropSuffix + ".png";
                    jpgPath = mainPath + temp + EditorConfig.originalSuffix + ".jpg";

                    // Falls back to a PNG original when no JPEG exists. The fallback path's
                    // existence is checked only by the test that follows.
                    if (!(new File(jpgPath)).exists()) {
                        jpgPath = mainPath + temp + EditorConfig.originalSuffix + ".png";
                    }

                    // Decodes only when both files exist; otherwise both bitmaps stay as they
                    // were.
                    if ((new File(pngPath)).exists() && (new File(jpgPath)).exists()) {
                        cutBitmap = decodeBitmap(pngPath);
                        photoBitmap = decodeBitmap(jpgPath);
                    }
                    // imageInfo is taken from the untrimmed cutout before trimTransparent replaces
                    // cutBitmap.
                    imageInfo = ImageUtils.getImageInfo(cutBitmap);
                    cutBitmap = ImageUtils.trimTransparent(cutBitmap);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // Needs all three values. setBitmaps must run before setImageInfo, and stone is
                // the effect shown first.
                if ((cutBitmap != null) & (photoBitmap != null) & (imageInfo != null)) {
                    effectView.setBitmaps(photoBitmap, cutBitmap);
                    effectView.setImageInfo(imageInfo);
                    new EffectTask(stoneType, cutBitmap).execute();

                }
            }
        };
        loadTask.execute();
    }

    public Bitmap decodeBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_motion, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_save) {
            saveImage();
        }
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves a snapshot of the view as it is now. On success it marks the view saved and opens the
     * share screen with the file path.
     */
    private void saveImage() {
        loadingDialog = new SaveImageTask(this, effectView.getFinalBitmap(), true, new SaveImageTask.OnImageSavedListener() {

            @Override
            public void onFileSaved(File out) {
                effectView.setSaved(true);
                Intent intent = new Intent(StoneStatusScreen.this, ShareActivity.class);
                intent.putExtra("imageUrl", out.getPath());
                startActivity(intent);
            }
        });
        loadingDialog.execute();
    }

    @Override
    public void onBackPressed() {
        // Unsaved work triggers the save-or-exit dialog; otherwise the screen shows an ad if one
        // is available and closes.
        if (!effectView.isSaved()) {
            ExitSaveDialog.showExitSaveDialog(StoneStatusScreen.this, new ExitSaveDialog.ExitSaveListener() {
                @Override
                public void onSave() {
                    saveImage();
                }

                @Override
                public void onExit() {
                    if (AdManager.isAdAvailable(getApplication())) {
                        AdManager.showAd((Context) StoneStatusScreen.this);
                    }
                    // Calls the superclass method directly, so this override and its dialog are
                    // not run again.
                    StoneStatusScreen.super.onBackPressed();
                }
            });
        } else {
            if (AdManager.isAdAvailable(getApplication())) {
                AdManager.showAd((Context) this);
            }
            super.onBackPressed();
        }
    }

    /**
     * Runs one effect on a bitmap off the UI thread, showing a progress dialog that is dismissed
     * when the result arrives.
     */
    private class EffectTask extends AsyncTask<Void, Void, Bitmap> {

        ProgressDialogHelper loadingDialog;
        private Bitmap sourceBitmap;
        private int effectType;

        public EffectTask(int effectType, Bitmap sourceBitmap) {
            this.effectType = effectType;
            this.sourceBitmap = sourceBitmap;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = new ProgressDialogHelper(StoneStatusScreen.this);
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            if (effectType == goldType) {
                return StoneEffects.applyGoldEffect(sourceBitmap);
            }
            if (effectType == stoneType) {
                Bitmap b = StoneEffects.applyStoneEffect(StoneStatusScreen.this, sourceBitmap);
                return b;
            }
            // An unknown effect code yields null, so showResult only dismisses the dialog.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showResult(result);
        }

        protected void showResult(Bitmap bitmap) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            // A null result keeps the previous overlay and leaves the saved flag unchanged.
            if (bitmap != null) {
                effectView.setSaved(false);
                effectView.setEffectBitmap(bitmap);
                effectView.invalidate();
            }
        }
    }


}
