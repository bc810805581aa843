/*
 * Lets the user put a neon glow around a previously cut-out subject and save the result. When the
 * view first lays out, a background task finds the cut-out mask and its matching photo from the
 * path in the "imgPath" extra, decodes both and hands them to NeonEffectView. If either file is
 * missing, the screen shows an alert and closes. The border seek bar, the colour picker and the
 * inner/outer toggle each change the view's state through its setters, mark it unsaved and redraw
 * it. Saving renders the view into a bitmap, writes it with ImageSaveTask and opens ShareActivity;
 * leaving with unsaved changes first asks whether to save.
 */
package com.km.cutpaste.neoneffect;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.dexati.adclient.AdManager;
import com.km.cutpaste.ShareActivity;
import com.km.cutpaste.cache.EditorConfig;
import com.km.cutpaste.collage.ColorPicker;
import com.km.cutpaste.gesture.OnGestureEndListener;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utim.ExitSaveDialog;
import com.km.cutpaste.utimity.ImageInfo;
import com.km.cutpaste.utimity.ProgressDialogHelper;
import com.km.cutpaste.utimity.ImageSaveTask;
import com.km.cutpaste.utimity.ImageUtils;

import java.io.File;

public class NeonEffectScreen extends AppCompatActivity  implements
        OnGestureEndListener {

    private NeonEffectView neonView;
    private Button okButton, cancelButton;
    private LinearLayout toolsLayout;
    private SeekBar borderSeekBar;
    /**
     * Border width last confirmed with OK; Cancel puts the view back to it. It starts at 50, the
     * same width onLoadFinished gives the view, so Cancel before any OK returns to the starting
     * look.
     */
    private int borderProgress = 50; //initial border progress
    private String imagePath;
    /**
     * Path of the cut-out mask, built in loadImages from the photo's file name.
     */
    private String neonPngPath;
    /**
     * Path of the photo stored beside the mask; it ends in .jpg, or in .png when no such JPEG
     * exists.
     */
    private String neonJpgPath;
    private ColorPicker colorPicker;
    private View rootLayout;
    private ImageView colorButton;
    private TextView selectColorText;
    /**
     * Decoded by loadTask on a background thread and read in onPostExecute on the UI thread.
     * maskBitmap shapes the glow and photoBitmap is drawn underneath it.
     */
    private Bitmap photoBitmap, maskBitmap;
    private ImageSaveTask saveTask;
    private AsyncTask<Void, Void, Void> loadTask;
    private ImageInfo imageInfo;

    static {
        // Runs once, when the class is initialised and before any instance inflates its layout; it
        // lets AppCompat load vector drawable resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_neon);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();
        bindBorderControls();
        initColorPicker();
        Intent intent = getIntent();
        // Without an image path there is nothing to decorate, so the screen alerts and closes.
        // finish() does not return from onCreate, so the ad check below still runs.
        if(intent != null && intent.getStringExtra("imgPath") != null) {
            imagePath = intent.getStringExtra("imgPath");
        } else {
            Toast.makeText(this, R.string.txt_alert_message, Toast.LENGTH_LONG).show();
            finish();
        }
        if (AdManager.isAdAvailable(getApplication())) {
            AdManager.showAd((Context) this);
        }
    }

    @Override
    public void onBackPressed() {
        // saved starts false and is set only after a successful save, and every edit clears it
        // again. So even an unedited image prompts, while one saved and left unchanged exits
        // directly.
        if(neonView.isSaved()) {
            if (AdManager.isAdAvailable(getApplication())) {
                AdManager.showAd((Context) this);
            }
            super.onBackPressed();
        } else {
            // onSave only saves and opens the share screen, and this activity stays open. onExit
            // discards the changes and goes back.
            ExitSaveDialog.showExitSaveDialog(this, new ExitSaveDialog.ExitSaveListener() {
                @Override
                public void onSave() {
                    saveImage();
                }

                @Override
                public void onExit() {
                    if (AdManager.isAdAvailable(getApplication())) {
                        AdManager.showAd((Context) NeonEffectScreen.this);
                    }
                    // Calls the superclass directly, because calling onBackPressed here would find
                    // the image still unsaved and show the dialog again.
                    NeonEffectScreen.super.onBackPressed();
                }
            });
        }
    }

    private void initViews(){
        neonView = findViewById(R.id.borderView);
        // The view reports its first non-zero size through onGestureEnd, which does nothing here;
        // loading is started by the layout listener below instead.
        neonView.setLoadListener(this);
        toolsLayout = findViewById(R.id.linearLayout_tools);
        borderSeekBar = findViewById(R.id.seekBarBorderSize);
        neonView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on the first layout pass. The images load from
                // here, because setImages fits them to the view's size.
                neonView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                loadImages();
            }
        });

        rootLayout = findViewById(R.id.layout_root);
        colorButton = findViewById(R.id.imageButtonSelectColor);
        selectColorText = findViewById(R.id.txt_select_color);
        okButton = findViewById(R.id.btnOk);
        cancelButton = findViewById(R.id.btnCancel);
    }

    private void bindBorderControls() {
        borderSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Progress is used directly as the glow's blur radius. It is not stored here, so
                // Cancel can still return to borderProgress.
                neonView.setSaved(false);
                neonView.setBorderWidth(progress);
                neonView.invalidate();
            }
        });
        // OK commits the width the seek bar last set by copying it back from the view.
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                borderProgress = neonView.getAdjustBorderProgress(); //store progress
                toolsLayout.setVisibility(View.GONE);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Restores the last width confirmed with OK and closes the panel.
                neonView.setBorderWidth(borderProgress);
                neonView.invalidate();
                toolsLayout.setVisibility(View.GONE);
            }
        });
    }

    private void initColorPicker() {
        colorPicker = new ColorPicker(rootLayout, this);
        // onColorPreview previews the colour live. onCancel only hides the picker, so the last
        // previewed colour stays on the view.
        colorPicker.setListener(new ColorPicker.ColorPickerListener() {
            @Override
            public void onColorPreview(int color) {
                neonView.setSaved(false);
                neonView.setColor(color);
                neonView.invalidate();
            }
            @Override
            public void onColorConfirmed(int color) {
                neonView.setSaved(false);
                neonView.setColor(color);
                neonView.invalidate();
                colorPicker.hide();
            }
            @Override
            public void onCancel() {
                colorPicker.hide();
            }
        });
        // The picker starts hidden and is opened from the colour button or its label.
        colorPicker.hide();
        // The button and its label do the same thing: open the picker and close the border panel,
        // so the two tool panels are not shown together.
        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorPicker.show();
                toolsLayout.setVisibility(View.GONE);
            }
        });
        selectColorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorPicker.show();
                toolsLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Opens the border panel and closes the colour picker.
     */
    public void onNeonClick(View view) {
        colorPicker.hide();
        toolsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Toggles between outer mode (photo with glow) and inner mode (glow alone, photo not drawn).
     * Both panels are closed first, and setInnerMode also marks the image unsaved.
     */
    public void onNeonOnlyClick(View view) {
        colorPicker.hide();
        toolsLayout.setVisibility(View.GONE);
        if(neonView.isInnerMode()) {
            neonView.setInnerMode(false);
            neonView.invalidate();
        } else {
            neonView.setInnerMode(true);
            neonView.invalidate();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_motion, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both branches fall through to the superclass call, and its result is returned.
        int id = item.getItemId();
        if(id == R.id.action_save) {
            saveImage();
        }
        //handle android home button on toolbar
        if (id == android.R.id.home) {
            // Routes the toolbar Up button through the same unsaved-changes prompt as the back
            // key.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onGestureEnd() {
    }

    private void saveImage() {
        // getFinalBitmap renders the whole view at its on-screen size, including the empty margins
        // around the fitted photo. The saved image therefore has the view's dimensions, not the
        // photo's.
        saveTask = new ImageSaveTask(this, neonView.getFinalBitmap(), true, new ImageSaveTask.OnSavedListener() {
            @Override
            public void onSaved(File file) {
                // Marked saved before the share screen opens, so coming back and pressing back
                // again exits without a prompt unless something changed.
                neonView.setSaved(true);
                //call share activity
                Intent shareIntent = new Intent(NeonEffectScreen.this, ShareActivity.class);
                shareIntent.putExtra("imageUrl", file.getPath());
                startActivity(shareIntent);
            }
        });
        saveTask.execute();
    }

    /**
     * Reads only the header first to learn the size, then decodes the pixels. An image 1200 px or
     * more on either side loads at half width and height: 3000×2000 decodes to 1500×1000, while
     * 1199×1199 decodes at full size. The mask and the photo go through the same rule, so when
     * they share a size they stay the same size after decoding. BitmapFactory returns null when
     * the file cannot be decoded.
     */
    public  Bitmap decodeBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth >= 1200 || options.outHeight >= 1200) {
            options.inSampleSize = 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Runs the file work on a background thread and applies the results on the UI thread. It is
     * started only once the view has a size, because setImages fits the photo to it. The progress
     * dialog opens in onPreExecute and closes in onLoadFinished whether loading worked or not.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadImages() {
        loadTask = new AsyncTask<Void, Void, Void>(){
            ProgressDialogHelper progressHelper;

            @Override
            protected void onPreExecute() {
                progressHelper = new ProgressDialogHelper(NeonEffectScreen.this);
            }

            @Override
            protected Void doInBackground(Void... params) {
                if(imagePath != null) {
                    String photoFileName = new File(imagePath).getName();
                    // Strips the extension. The file name must contain a dot: otherwise
                    // lastIndexOf returns -1 and substring throws.
                    photoFileName= photoFileName.substring(0, photoFileName.lastIndexOf("."));
                    // Removes every occurrence of trimSuffix, leaving the base name shared by the
                    // mask file and the photo file in advanceCutDir.
                    photoFileName = photoFileName.replace(EditorConfig.trimSuffix, "");
                    String filePath = EditorConfig.advanceCutDir + File.separatorChar;
                    // Example: base name B gives advanceCutDir/B + cropSuffix + ".png" for the
                    // mask, and advanceCutDir/B + originalSuffix + ".jpg" for the photo, or ".png"
                    // if that JPEG does not exist.
                    neonPngPath = filePath+ photoFileName + EditorConfig.cropSuffix + ".png";
                    neonJpgPath = filePath + photoFileName + EditorConfig.originalSuffix+  ".jpg";
                    File option1 =new File(neonJpgPath);
                    if(!option1.exists()) {
                        neonJpgPath = filePath + photoFileName + EditorConfig.originalSuffix+  ".png";
                    }
                    option1 =new File(neonJpgPath);
                    // Decodes only when both files exist. Otherwise both bitmaps stay null and
                    // onLoadFinished reports the failure.
                    if(new File(neonPngPath).exists() && option1.exists()) {
                        maskBitmap = decodeBitmap(neonPngPath);
                        photoBitmap = decodeBitmap(neonJpgPath);
                    }
                    // Edge values taken from the mask; setImageInfo later scales them into view
                    // coordinates.
                    imageInfo = ImageUtils.getImageInfo(maskBitmap);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                onLoadFinished(result);
            }

            protected void onLoadFinished(Void result) {
                if(progressHelper != null) {
                    progressHelper.dismiss();
                    progressHelper = null;
                }
                // setImages must come before setImageInfo, because it computes destRect, which
                // setImageInfo scales by. If imagePath was null nothing was decoded, so this check
                // also covers a missing path.
                if((maskBitmap != null) & (photoBitmap != null) & (imageInfo != null)) {
                    neonView.setImages(maskBitmap, photoBitmap);
                    neonView.setImageInfo(imageInfo);
                    neonView.setBorderWidth(50); //initially set neon border to 50
                } else {
                    // Covers missing files and failed decoding; the screen closes after the alert.
                    Toast.makeText(NeonEffectScreen.this, R.string.txt_neon_alert, Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        };
        loadTask.execute();
    }
}
