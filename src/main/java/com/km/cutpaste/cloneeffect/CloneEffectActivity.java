/*
 * Loads a cut-out image and the original photo it was taken from, shows the photo in a
 * CloneEffectView, and lets the user stamp copies of the cut-out onto it, then move, delete, fade
 * and save them. onCreate sets up the toolbar and waits for the view's first layout. A background
 * task then derives sibling file paths from the "imgPath" extra, decodes both bitmaps, hands them
 * to the view and adds the first clone. Each later clone goes through addCloneFromPath, which
 * places it beside the subject, on alternating sides. Touch callbacks from the view drive the
 * selection highlight, deletion and the opacity bottom sheet, and the view's saved flag decides
 * whether Back asks before leaving.
 */
package com.km.cutpaste.cloneeffect;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.dexati.adclient.AdManager;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.km.cutpaste.ShareActivity;
import com.km.cutpaste.cache.EditorConfig;
import com.km.cutpaste.utim.ExitSaveDialog;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.ImageInfo;
import com.km.cutpaste.utimity.ImageUtils;
import com.km.cutpaste.utimity.ProgressDialogHelper;
import com.km.cutpaste.utimity.SaveImageTask;

import java.io.File;

public class CloneEffectActivity extends AppCompatActivity {
    private CloneEffectView cloneView;
    /**
     * Clone whose alpha the opacity sheet is editing; the slider writes to it live and Cancel
     * writes `opacity` back into it.
     */
    private CloneStamp selectedSticker;
    protected String imagePath;
    /**
     * Alpha the selected clone had when the opacity sheet opened, kept so Cancel can undo slider
     * moves.
     */
    private int opacity = 255;
    private BottomSheetBehavior<View> bottomSheet;
    /**
     * Built by the load task from the incoming file name and the EditorConfig directories and
     * suffixes; cutPath is also the source of every clone.
     */
    private String cutPath, originalPath, resultPath;
    /**
     * Result of ImageUtils.getImageInfo on the cut bitmap; its getX/getY, in original-bitmap
     * pixels, position new clones. Only set when both the cut and original files exist.
     */
    private ImageInfo imageInfo;
    // The cut-out image that the clones are made from.
    private Bitmap cutBitmap;
    // The original image drawn behind the clones.
    private Bitmap originalBitmap;
    //The AsyncTask that asynchronously loads the images.
    private AsyncTask<Void, Void, Void> loadTask;
    /**
     * Clone currently highlighted by its mask, or null when nothing is selected.
     */
    private Object selectedItem;
    /**
     * Flipped after every added clone so that clones alternate sides; it starts false, so the
     * first clone goes to the right of the subject.
     */
    private boolean mirrored;

    static {
        // Lets AppCompat inflate vector drawables referenced from resources on platforms without
        // native vector support.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clone_effect);
        final Toolbar toolbar = findViewById(R.id.toolbar_colorpopup);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.clone_effect);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Image loading is deferred inside setupCloneView until the view has been measured.
        setupCloneView();
        if (AdManager.shouldShowAd(getApplication())) {
            AdManager.showAd(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_cloneeffect, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // The saved flag is cleared by adding a clone or moving the opacity slider and set only
        // after a successful save, so any of those edits makes Back ask first.
        if (!cloneView.isSaved()) {
            ExitSaveDialog.showExitSaveDialog(this, new ExitSaveDialog.ExitSaveListener() {
                @Override
                public void onSave() {
                    saveAndShare();
                }

                @Override
                public void onExit() {
                    if (AdManager.shouldShowAd(getApplication())) {
                        AdManager.showAd(CloneEffectActivity.this);
                    }
                    // Qualified super call from inside the anonymous listener: it reaches the
                    // framework's back handling directly and does not re-enter this override,
                    // which would show the dialog again.
                    CloneEffectActivity.super.onBackPressed();
                }
            });
        } else {
            if (AdManager.shouldShowAd(getApplication())) {
                AdManager.showAd(this);
            }
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_save) {
            saveAndShare();
        } else if (id == android.R.id.home) {
            // The toolbar Up arrow goes through the same unsaved-changes check as the Back button.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupCloneView() {
        cloneView = findViewById(R.id.view_clone_effect);
        cloneView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Wait until this view is ready on the screen. This is when its height and width are available, so
                // loading the bitmap can be more efficient.
                cloneView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                final Intent intent = getIntent();
                // Without an image path there is nothing to clone, so the screen shows a message
                // and closes.
                if (intent == null || intent.getStringExtra("imgPath") == null) {
                    Toast.makeText(CloneEffectActivity.this, getString(R.string.No_CutImage_msg), Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    // Separators are appended here so the paths below can simply concatenate a
                    // file name onto these directories.
                    String advanceCutDir = EditorConfig.advanceCutDir + File.separatorChar;
                    final String imgPath = intent.getStringExtra("imgPath");
                    final String saveDir = EditorConfig.cutDir + File.separatorChar;
                    loadTask = new AsyncTask<Void, Void, Void>() {
                        ProgressDialogHelper progress;

                        @Override
                        protected void onPreExecute() {
                            progress = new ProgressDialogHelper(CloneEffectActivity.this);
                        }

                        @Override
                        protected Void doInBackground(Void... voids) {
                            if (imgPath != null) {
                                File file = new File(imgPath);
                                String fileName = file.getName();
                                // Drops the extension, so the name must contain a dot. For a file
                                // "<base><trimSuffix>.png", the two steps leave "<base>", and
                                // cutPath becomes advanceCutDir + "<base>" + cropSuffix + ".png".
                                fileName = fileName.substring(0, fileName.lastIndexOf("."));
                                // Remove the trim suffix from the name
                                fileName = fileName.replace(EditorConfig.trimSuffix, "");
                                cutPath = advanceCutDir + fileName + EditorConfig.cropSuffix + ".png";
                                originalPath = advanceCutDir + fileName + EditorConfig.originalSuffix + ".jpg";
                                resultPath = saveDir + fileName + EditorConfig.trimSuffix + ".png";
                                // A JPEG original is preferred; if none exists the PNG name is
                                // tried, and the existence check below decides whether either one
                                // is usable.
                                if (!(new File(originalPath).exists())) {
                                    originalPath = advanceCutDir + fileName + EditorConfig.originalSuffix + ".png";
                                }
                                // When either file is missing, only cutBitmap is decoded and
                                // originalBitmap and imageInfo stay null, so onLoadFinished closes
                                // the screen.
                                if ((new File(cutPath).exists()) && (new File(originalPath).exists())) {
                                    cutBitmap = decodeBitmap(cutPath);
                                    originalBitmap = decodeBitmap(originalPath);
                                    imageInfo = ImageUtils.getImageInfo(cutBitmap);
                                } else {
                                    cutBitmap = decodeBitmap(imgPath);
                                }
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            // onPostExecute runs on the main thread, which is why the view is only
                            // touched from here and not from doInBackground.
                            onLoadFinished(aVoid);
                        }

                        protected void onLoadFinished(Void aVoid) {
                            if (progress != null) {
                                progress.dismiss();
                                progress = null;
                            }
                            // Both bitmaps are required, because the original is the background
                            // and clones are scaled against its width.
                            if (cutBitmap == null || originalBitmap == null) {
                                finish();
                            } else {
                                // Order matters: setBitmap computes the view's destRect from its
                                // now-known size, and the first clone added next reads both
                                // destRect and imageInfo.
                                cloneView.setImageInfo(imageInfo);
                                cloneView.setBitmap(originalBitmap);
                                cloneView.invalidate();
                                // Adds the first clone automatically; the View argument is not
                                // used by onClickNewClone.
                                onClickNewClone(null);
                            }
                        }
                    };
                    loadTask.execute();
                    imagePath = imgPath;
                }
                // This is the view's own overload, which takes an OnImageTouchListener; it is not
                // View.setOnLongClickListener. The view calls it for every touch event, so it must
                // be registered before the user can touch.
                cloneView.setOnLongClickListener(new CloneEffectView.OnImageTouchListener() {
                    @Override
                    public void onEmptyTouch() {

                    }

                    @Override
                    public void onTouchStart(Object sticker, GestureHandler.EffectItem point) {

                    }

                    @Override
                    public void onItemLongPress(Object item, GestureHandler.EffectItem effectPoint, boolean isDeleteEffect) {
                        // Reached when a long press lands on a clone's right handle; the view
                        // passes true, and that clone is removed from the list.
                        if (isDeleteEffect && item != null && item instanceof CloneStamp) {
                            CloneStamp clone = (CloneStamp) item;
                            cloneView.removeSticker(clone);
                        }
                    }

                    @Override
                    public void onItemLongPressEnd(Object item, GestureHandler.EffectItem effectPoint, boolean isOpacityEffect) {
                        // Reached when a long press ends on a clone's left handle; it opens the
                        // opacity sheet for that clone.
                        if (isOpacityEffect && item != null) {
                            showOpacitySheet(item);
                        }
                    }

                    @Override
                    public void onItemTouchEnd(Object item, GestureHandler.EffectItem effectPoint) {
                        // A release on empty space clears every clone's mask and the selection; a
                        // release on a clone makes it the only highlighted one.
                        if (item == null) {
                            for (int i = 0; i < cloneView.getImages().size(); i++) {
                                Object obj = cloneView.getImages().get(i);
                                if (obj instanceof CloneStamp) {
                                    CloneStamp sticker = (CloneStamp) obj;
                                    sticker.setMaskEnabled(false);
                                    cloneView.invalidate();
                                }
                            }
                            selectedItem = null;
                        } else if (item instanceof CloneStamp) {
                            selectedItem = (CloneStamp) item;
                            updateSelectionHighlight();
                        }
                    }
                });
                // Assigned in the same layout callback that starts the load task. The task's
                // onPostExecute, and with it the first showOpacitySheet call, runs later on the
                // main thread, so the sheet is set up by then.
                bottomSheet = BottomSheetBehavior.from(findViewById(R.id.opacitySheetLayout));
            }
        });
    }

    /**
     * Highlights the selected clone and clears the highlight of all others
     */
    public void updateSelectionHighlight() {
        // Clears the mask on every clone and then re-enables it only on the selected one, so at
        // most one clone is highlighted at a time.
        if (selectedItem != null) {
            for (int i = 0; i < cloneView.getImages().size(); i++) {
                Object itemObj = cloneView.getImages().get(i);
                if (itemObj instanceof CloneStamp) {
                    CloneStamp sticker = (CloneStamp) itemObj;
                    sticker.setMaskEnabled(false);
                    cloneView.invalidate();
                }
            }
            if (selectedItem instanceof CloneStamp) {
                CloneStamp sticker = (CloneStamp) selectedItem;
                sticker.setMaskEnabled(true);
                cloneView.invalidate();
            }
        } else {
            for (int i = 0; i < cloneView.getImages().size(); i++) {
                Object obj = cloneView.getImages().get(i);
                if (obj instanceof CloneStamp) {
                    CloneStamp sticker = (CloneStamp) obj;
                    sticker.setMaskEnabled(false);
                    cloneView.invalidate();
                }
            }
        }
    }


    /**
     * BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded;
     * onLoadFinished treats a null as a failed load.
     */
    public Bitmap decodeBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    @Override
    protected void onDestroy() { // clean up memory when activity is destroyed = image is no more there
        // If we try to destroy activity while it's still loading the bitmap
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
            loadTask = null;
        }
        // If we already obtained a bitmap which still isn't recycled
        if (cutBitmap != null) {
            cutBitmap.recycle();
            cutBitmap = null;
        }
        if (originalBitmap != null) {
            originalBitmap.recycle();
            originalBitmap = null;
        }
        System.gc();
        super.onDestroy();
    }

    // Save edit image
    private void saveAndShare() {
        // Selection is cleared first because getFinalBitmap draws the view as it is, and a visible
        // highlight mask would otherwise end up in the saved image.
        selectedItem = null;
        updateSelectionHighlight();
        new SaveImageTask(CloneEffectActivity.this, cloneView.getFinalBitmap(), true, new SaveImageTask.OnImageSavedListener() {
            @Override
            public void onFileSaved(File file) {
                // The view is marked saved before ShareActivity opens, so returning and pressing
                // Back leaves without the dialog.
                cloneView.setSaved(true);
                Intent intent = new Intent(CloneEffectActivity.this, ShareActivity.class);
                intent.putExtra("imageUrl", file.getPath());
                startActivity(intent);
            }
        }).execute();
    }

    /**
     * Shows bottom sheet of Opacity to change the opacity of the image
     *
     * @param item Image which is currently in focus
     */
    private void showOpacitySheet(Object item) {
        if (item instanceof CloneStamp) {
            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            selectedSticker = (CloneStamp) item;
            // Captures the clone's current alpha before the slider is moved, so Cancel can restore
            // it.
            opacity = selectedSticker.getAlpha();
            final SeekBar seekbarOpacityAdjust = findViewById(R.id.seekbar_adjust_opacity);
            seekbarOpacityAdjust.setProgress(opacity);
            // A new listener replaces the old one each time the sheet opens, so the slider only
            // changes the most recently chosen clone.
            seekbarOpacityAdjust.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                    cloneView.setSaved(false);
                    selectedSticker.setAlpha(progress);
                    cloneView.invalidate();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            ((Button) findViewById(R.id.btnOpacityCancel)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel undoes any slider changes made while the sheet was open.
                    selectedSticker.setAlpha(opacity);
                    cloneView.invalidate();
                    bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
            });
            ((Button) findViewById(R.id.btnOpacityApply)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Apply only hides the sheet, because the slider already set the alpha as it
                    // moved.
                    bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
            });
        }
    }

    @SuppressLint("WrongThread")
    private void addCloneFromPath(final String path) {
        final AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            ProgressDialogHelper progressHelper;
            CloneStamp clone;
            Bitmap cloneBitmap;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressHelper = new ProgressDialogHelper(CloneEffectActivity.this);
            }

            @SuppressLint("WrongThread")
            @Override
            protected Void doInBackground(Void... voids) {
                // Runs off the main thread: the cut file is decoded, passed through
                // ImageUtils.trimTransparent, and wrapped in a CloneStamp before anything is
                // shown.
                Bitmap rawBitmap = BitmapFactory.decodeFile(path);
                cloneBitmap = ImageUtils.trimTransparent(rawBitmap);
                clone = new CloneStamp(cloneBitmap, getResources());
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (progressHelper != null)
                    progressHelper.dismiss();
                // The clone is appended to the end of the list first, because applyToSticker with
                // isClone true repositions the last item in the list.
                cloneView.addSticker(clone);
                clone.setStrokeColor(Color.parseColor("#ffffff"));
                clone.setMaskEnabled(true);
                clone.setRightHandleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.delete_ic));
                clone.setLeftHandleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.edit_ic));
                clone.setMaskEnabled(false);
                // Screen pixels per original-bitmap pixel. For example, a destRect 1080 wide over
                // a 2160-pixel-wide original gives 0.5; it stays 1 if there is no destRect.
                float scaleFactor = 1;
                final Rect destRect = cloneView.getDestRect();
                if (destRect != null) {
                    scaleFactor = 1.0f * destRect.width() / originalBitmap.getWidth();
                }
                int[] position = {
                        (int) (cloneView.getWidth() / 2 - cloneBitmap.getWidth() * scaleFactor / 2),
                        (int) (cloneView.getHeight() / 2 - cloneBitmap.getHeight() * scaleFactor / 2)
                };
                // destRect must be non-null here. The clone goes a quarter of the view width to
                // the left or right of the subject's scaled position. For example, with imageInfo
                // x 400, scale 0.5, view width 1080 and destRect.left 0, the right side gives 200
                // + 270 = 470 and the left side gives 200 − 270 = −70, which is clamped to 0.
                if (mirrored) {
                    position[0] = (int) (imageInfo.getX() * scaleFactor - cloneView.getWidth() * 1.0f / 4) + destRect.left;
                    position[1] = (int) (imageInfo.getY() * scaleFactor + destRect.top);
                    if (position[0] < 0) {
                        position[0] = 0;
                    }
                } else {
                    // On the right side the x is pulled back so that the clone's scaled width
                    // still ends inside the view.
                    position[0] = (int) (imageInfo.getX() * scaleFactor + cloneView.getWidth() * 1.0f / 4) + destRect.left;
                    position[1] = (int) (imageInfo.getY() * scaleFactor + destRect.top);
                    if (position[0] + cloneBitmap.getWidth() * scaleFactor > cloneView.getWidth()) {
                        position[0] = (int) (cloneView.getWidth() - cloneBitmap.getWidth() * scaleFactor);
                    }
                }
                // A clone whose center falls within 50 px of the view's horizontal center is
                // pushed 50 px further toward its own side. For example, in a 1080-wide view, x
                // 300 with width 400 at scale 1 gives center 500, which is 40 from 540, so it
                // moves.
                if (Math.abs(cloneView.getWidth() / 2 - (int) (position[0] + cloneBitmap.getWidth() / 2 * scaleFactor)) <= 50) {
                    if (mirrored) {
                        position[0] -= 50;
                    } else {
                        position[0] += 50;
                    }
                }
                // Toggled after placement so the next clone goes to the other side.
                mirrored = !mirrored;
                // Applies the computed position and scale to the clone just added, which is the
                // last entry in the view's list.
                cloneView.applyToSticker(CloneEffectActivity.this, true, position, scaleFactor);
                cloneView.invalidate();
                // Each new clone opens the opacity sheet right away, with the slider set to that
                // clone's alpha.
                showOpacitySheet(clone);
            }
        };
        task.execute();
    }

    /**
     * Every new clone comes from the same cut-out file.
     */
    public void onClickNewClone(View view) {
        addCloneFromPath(cutPath);
    }
}
