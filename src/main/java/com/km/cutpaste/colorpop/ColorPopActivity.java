/*
 * Hands a cut-out and a black-and-white copy of its source photo to a ColorPopView, and saves what
 * that view produces. loadImages works out file paths from one of two Intent extras, decodes the
 * cut and original images on a background task, and closes the screen if either decode fails. On
 * success, applyEffect puts the original into the shared EditorConfig.backupBitmap, and EffectTask
 * converts it off the main thread before both bitmaps go to the view. Saving writes the view's
 * final bitmap through SaveImageTask, marks the view saved and opens ShareActivity; while the view
 * reports unsaved work, going back asks first.
 */
package com.km.cutpaste.colorpop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.crashlytics.android.Crashlytics;
import com.dexati.adclient.AdManager;
import com.km.cutpaste.ShareActivity;
import com.km.cutpaste.cache.EditorConfig;
import com.km.cutpaste.utim.ExitSaveDialog;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.BitmapUtil;
import com.km.cutpaste.utimity.ProgressDialogHelper;
import com.km.cutpaste.utimity.SaveImageTask;

import java.io.File;

public class ColorPopActivity extends AppCompatActivity {
    private static final String TAG = "ColorPopActivity";


    protected String imagePath;
    /**
     * The last progress dialog opened by any task, kept so onDestroy can dismiss one that is still
     * showing.
     */
    private ProgressDialogHelper loadingDialog;

    private ColorPopView colorPopView;
    private Bitmap cutBitmap;
    /**
     * The decoded original photo, replaced by its black-and-white copy once EffectTask finishes.
     */
    private Bitmap effectBitmap;
    private String originalPath;
    private String cutImagePath;
    private String effectPath;
    /**
     * Path of the decoded cut image; effectPath holds the path of the original.
     */
    private String resultPath;
    private AsyncTask<Void, Void, Void> loadTask;


    static {
        // Runs once when the class loads, so AppCompat can inflate vector drawables referenced
        // from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_pop);
        Toolbar toolbar = findViewById(R.id.toolbar_colorpopup);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.color_pop);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // loadImages may call finish() straight away when neither extra is present; onCreate still
        // goes on to the ad check.
        loadImages();
        if (AdManager.isAdAvailable(getApplication())) {
            AdManager.showAd((Context) this);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_colorpop, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public void onBackPressed() {
        // getSaved turns true only after saveImage's callback runs. Until then the dialog offers
        // to save or leave: only the exit choice shows an ad and goes back, and choosing save
        // stays on this screen.
        if (!colorPopView.getSaved()) {
            ExitSaveDialog.showExitSaveDialog(this, new ExitSaveDialog.ExitSaveListener() {
                @Override
                public void onSave() {
                    saveImage();
                }
                @Override
                public void onExit() {
                    if (AdManager.isAdAvailable(getApplication())) {
                        AdManager.showAd((Context) ColorPopActivity.this);
                    }
                    // The qualified super call reaches the default back handling from inside the
                    // listener, instead of calling this override and its dialog again.
                    ColorPopActivity.super.onBackPressed();
                }
            });
        } else {
            if (AdManager.isAdAvailable(getApplication())) {
                AdManager.showAd((Context) this);
            }
            super.onBackPressed();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow uses the same back logic, so it also asks first when the work is unsaved.
        if (id == R.id.action_save) {
            saveImage();
        } else if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Two ways in: the cropped-image extra, which goes with the original-path extra, and the
     * editimagepath extra, which derives both paths from one file name. With neither, a toast is
     * shown and the screen closes.
     */
    private void loadImages() {
        colorPopView = findViewById(R.id.view_color_popup);
        Intent intent = getIntent();
        if (intent != null && intent.getStringExtra("Extra_Cropped_Image_Path") != null) {
            final String sDir = EditorConfig.advanceCutDir + File.separatorChar;
            final String croppedPath = intent.getStringExtra("Extra_Cropped_Image_Path");
            originalPath = intent.getStringExtra("Extra_Original_Path");
            String trimmedPath = intent.getStringExtra("Extra_Trimmed_Image_Path");
            if (croppedPath != null) {
                loadTask = new AsyncTask<Void, Void, Void>() {
                    ProgressDialogHelper progressHelper;

                    @Override
                    protected void onPreExecute() {
                        // The helper is also stored in loadingDialog, so onDestroy can dismiss it
                        // if the screen closes mid-load.
                        progressHelper = loadingDialog = new ProgressDialogHelper(ColorPopActivity.this);
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        File tempFile = new File(croppedPath);
                        String fileName = tempFile.getName();
                        // Base name: the extension is removed, then every occurrence of
                        // EditorConfig.trimSuffix. Example: "pic.png" without the suffix in it
                        // gives "pic", so the cut file is sDir + "pic" + cropSuffix + ".png". The
                        // name must contain a dot; otherwise lastIndexOf returns -1 and substring
                        // throws.
                        String tempFileName = fileName.substring(0, fileName.lastIndexOf(".")).replace(EditorConfig.trimSuffix, "");
                        resultPath = sDir + tempFileName + EditorConfig.cropSuffix + ".png";
                        // The cut image is decoded from the derived file in the cut directory, not
                        // from croppedPath itself.
                        cutBitmap = decodeImage(resultPath);

                        // Without the original-path extra, effectBitmap stays null and
                        // onLoadFinished closes the screen.
                        if (originalPath != null) {
                            effectPath = sDir + tempFileName + EditorConfig.originalSuffix + ".jpg";
                            effectBitmap = decodeImage(effectPath);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        onLoadFinished(result);
                    }

                    protected void onLoadFinished(Void result) {
                        if (progressHelper != null) {
                            progressHelper.dismiss();
                            this.progressHelper = null;
                        }

                        // The black-and-white pass needs the original and the view needs both
                        // bitmaps, so a missing one ends the screen.
                        if (cutBitmap == null || effectBitmap == null) {
                            finish();
                            return;
                        }
                        // Black and white is the only effect started here.
                        applyEffect(R.drawable.blackwhitebutton);
                    }

                }.execute();
            }
            imagePath = trimmedPath;
        } else if (intent != null && intent.getStringExtra("editimagepath") != null) {
            final String sDir = EditorConfig.advanceCutDir + File.separatorChar;
            final String editImagePath = intent.getStringExtra("editimagepath");
            loadTask = new AsyncTask<Void, Void, Void>() {
                ProgressDialogHelper progressHelper;

                @Override
                protected void onPreExecute() {
                    progressHelper = loadingDialog = new ProgressDialogHelper(ColorPopActivity.this);
                }

                @Override
                protected Void doInBackground(Void... params) {
                    if (editImagePath != null) {
                        File tempFile = new File(editImagePath);
                        String fileName = tempFile.getName();
                        String tempFileName = fileName.substring(0, fileName.lastIndexOf(".")).replace(EditorConfig.trimSuffix, "");
                        cutImagePath = sDir + tempFileName + EditorConfig.cropSuffix + ".png";
                        originalPath = sDir + tempFileName + EditorConfig.originalSuffix + ".jpg";
                        // The original is looked for as a .jpg first, then as a .png.
                        if (!new File(originalPath).exists()) {
                            originalPath = sDir + tempFileName + EditorConfig.originalSuffix + ".png";
                        }
                        if (new File(cutImagePath).exists() && new File(originalPath).exists()) {
                            cutBitmap = decodeImage(cutImagePath);
                            effectBitmap = decodeImage(originalPath);
                            effectPath = originalPath;
                            resultPath = cutImagePath;
                        } else {
                            // The fallback decodes the edit image itself as the cut but leaves
                            // effectBitmap null, so onLoadFinished still closes the screen.
                            cutBitmap =decodeImage(editImagePath);
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    onLoadFinished(result);
                }

                protected void onLoadFinished(Void result) {
                    if (progressHelper != null) {
                        progressHelper.dismiss();
                        this.progressHelper = null;
                    }
                    if (cutBitmap == null || effectBitmap == null) {
                        finish();
                        return;
                    }

                    applyEffect(R.drawable.blackwhitebutton);
                }
            }.execute();
            imagePath = editImagePath;
        } else {
            Toast.makeText(this, getString(R.string.No_CutImage_msg), Toast.LENGTH_LONG).show();
            finish();
        }
    }


    /**
     * BitmapFactory returns null for a missing or undecodable file, and the load tasks treat that
     * as a failure.
     */
    public Bitmap decodeImage(String str) {
        return BitmapFactory.decodeFile(str);
    }

    @Override
    protected void onDestroy() {
        // The condition comes down to: loadTask exists and is still running. cancel(true) also
        // interrupts its background thread.
        if (!(loadTask == null || loadTask.getStatus() != AsyncTask.Status.RUNNING || loadTask == null)) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // colorPopView is looked up at the start of loadImages, so it is set even when the screen
        // closed early.
        colorPopView.recycleBitmaps();
        if (cutBitmap != null) {
            cutBitmap.recycle();
            cutBitmap = null;
        }
        if (effectBitmap != null) {
            effectBitmap.recycle();
            effectBitmap = null;
        }
        System.gc();
        super.onDestroy();
    }
    /**
     * Black and white puts the decoded original into EditorConfig.backupBitmap before EffectTask
     * converts it. Old photo starts from EditorConfig.workingBitmap instead, and original shows
     * workingBitmap directly when it is set. Any other id shows a not-available toast.
     */
    private void applyEffect(int id) {
        switch (id) {
            case R.drawable.blackwhitebutton:
                EditorConfig.backupBitmap = effectBitmap;
                runEffectTask(R.drawable.blackwhitebutton);
                break;

            case R.drawable.oldphotobutton:
                EditorConfig.backupBitmap = EditorConfig.workingBitmap;
                runEffectTask(R.drawable.oldphotobutton);
                break;

            case R.drawable.originalbutton:
                if (EditorConfig.workingBitmap != null) {
                    colorPopView.setEffectBitmap(EditorConfig.workingBitmap);
                    break;
                }
                break;
            default:
                Toast.makeText(getBaseContext(), R.string.txt_effect_notavaible, Toast.LENGTH_SHORT).show();
                break;
        }
    }
    /**
     * Repeats the dispatch of applyEffect but leaves backupBitmap alone, so for the two converting
     * ids a caller must set backupBitmap first.
     */
    private void runEffectTask(int id) {
        switch (id) {
            case R.drawable.blackwhitebutton:
                new EffectTask().execute(R.drawable.blackwhitebutton);
                break;

            case R.drawable.oldphotobutton:
                new EffectTask().execute(R.drawable.oldphotobutton);
                break;

            case R.drawable.originalbutton:
                if (EditorConfig.workingBitmap != null) {
                    colorPopView.setEffectBitmap(EditorConfig.workingBitmap);
                    break;
                }
                break;
            default:
                Toast.makeText(getBaseContext(), getString(R.string.txt_effect_notavaible), Toast.LENGTH_SHORT).show();
                break;
        }
    }
    /**
     * Converts EditorConfig.backupBitmap, writes the result back into that shared field and
     * returns it. A null result means nothing new reaches the view.
     */
    private class EffectTask extends AsyncTask<Integer, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            loadingDialog = new ProgressDialogHelper(ColorPopActivity.this);
        }

        @Override
        protected Bitmap doInBackground(Integer... arg) {
            int id = arg[0];
            // An id of 0 returns null, so showEffectResult leaves the view as it is.
            if (id == 0) {
                return null;
            }
            // With no backup bitmap the task returns null. An id other than the two handled here
            // returns the backup unchanged.
            if (EditorConfig.backupBitmap != null) {
                try {
                    switch (id) {
                        case R.drawable.blackwhitebutton:
                            EditorConfig.backupBitmap = BitmapUtil.toBlackAndWhite(EditorConfig.backupBitmap);
                            break;
                        case R.drawable.oldphotobutton:
                            EditorConfig.backupBitmap = BitmapUtil.toOldPhoto(EditorConfig.backupBitmap);
                            break;
                    }
                } catch (OutOfMemoryError error) {
                    Log.v(TAG, "ColorFilterTask OutOfMemoryError 1", error);
                    Crashlytics.logException(error);
                    return null;
                }
            }
            return EditorConfig.backupBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showEffectResult(bitmap);

        }

        protected void showEffectResult(Bitmap result) {
            if (loadingDialog != null)
                loadingDialog.dismiss();
            if (result != null) {
                // Reads the shared field, which holds the same converted bitmap the task returned.
                effectBitmap = EditorConfig.backupBitmap;
                colorPopView.setBitmaps(cutBitmap, effectBitmap);
            }
        }
    }
    /**
     * The final bitmap is taken from the view on the main thread when saving starts. The view is
     * marked saved only in the callback, so a back press during saving still asks first.
     */
    private void saveImage() {

        new SaveImageTask(this, colorPopView.getFinalBitmap(), true, new SaveImageTask.OnImageSavedListener() {
            @Override
            public void onFileSaved(File imageFile) {
                colorPopView.setSaved(true);
                Intent intent = new Intent(ColorPopActivity.this, ShareActivity.class);
                intent.putExtra("imageUrl", imageFile.getPath());
                startActivity(intent);
            }
        }).execute();
    }
}
