/*
 * Shows the image named by the "url" extra, lets the user flip it and apply one colour effect,
 * then saves the result and opens the share screen with it. Glide loads the image on a background
 * task and stores it in originalBitmap. onPositionChanged takes the drawable resource id of the
 * chosen effect, records it as a flip or a filter, and re-renders on another background task.
 * Flips are baked into originalBitmap, while the colour filter is redone on a fresh copy each
 * time, so only the latest filter shows. filteredBitmap holds what is displayed and is what
 * saveImage writes; hasChanges decides whether back asks to save first.
 */
package com.km.cutpaste.filters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.crashlytics.android.Crashlytics;
import com.dexati.adclient.AdManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.km.cutpaste.GlideUtils;
import com.km.cutpaste.ShareActivity;
import com.km.cutpaste.cache.EditorConfig;
import com.km.cutpaste.gesture.OnPositionListener;
import com.km.cutpaste.utim.ExitSaveDialog;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.BitmapUtil;
import com.km.cutpaste.utimity.ProgressDialogHelper;
import com.km.cutpaste.utimity.SaveImageTask;
import com.km.cutpaste.utimity.ToolbarBuilder;

import java.io.File;
import java.util.concurrent.ExecutionException;

public class FilterActivity extends AppCompatActivity implements OnPositionListener, SaveImageTask.OnImageSavedListener {
    private static final String LOG_TAG = FilterActivity.class.getSimpleName();
    /**
     * Kept so onDestroy can cancel a load that is still running.
     */
    private AsyncTask<String, Integer, Bitmap> loadTask;
    private SaveImageTask saveTask;
    private String imageUrl;
    private AppCompatImageView imageView;
    /**
     * Source for every render: flips replace it, and colour filters are applied only to copies of
     * it.
     */
    private Bitmap originalBitmap;
    /**
     * The bitmap on screen, and the one handed to the save task.
     */
    private Bitmap filteredBitmap;
    private FloatingActionButton effectButton;
    private View effectMenuLayout;
    /**
     * 0 means no colour filter; otherwise the drawable id of the chosen filter button.
     */
    private int filterType = 0;
    /**
     * 0 means no pending flip; otherwise the drawable id of the flip to bake in on the next
     * render, reset to 0 once applied.
     */
    private int orientation = 0;
    /**
     * Set by any flip or filter and cleared after a save; onBackPressed uses it to decide whether
     * to show the exit/save dialog.
     */
    private boolean hasChanges = false;

    static {
        // Lets AppCompat inflate vector drawables from resources; the static block runs this
        // before any instance inflates its layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The action bar exists because the toolbar was just installed; the up arrow then arrives
        // in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();
        // An ad is shown only if AdManager reports one ready.
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd((Context) this);
        }
    }

    private void initViews() {
        imageView = findViewById(R.id.imageView);
        effectButton = findViewById(R.id.img_effect);

        effectButton.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.selectable_fab_colorlist));
        effectButton.setSelected(false);

        effectMenuLayout = findViewById(R.id.effectMenuLayout);
        // The menu starts hidden, and this call also gives the button its unselected icon.
        setEffectMenuVisible(false);

        LinearLayout effectsLayout = findViewById(R.id.effectsLayout);
        ToolbarBuilder.addIconButtons(this, effectsLayout, this, EditorConfig.flipIcons);

        Intent intent = getIntent();
        if (intent != null) {
            try {
                imageUrl = intent.getStringExtra("url");
                // The load runs asynchronously, so this catch covers only starting it; failures
                // inside the task are logged in loadBitmap and leave the image view empty.
                loadImage(imageUrl);

            } catch (Exception e) {
                // Any failure while starting the load closes the screen with a message.
                Log.v(LOG_TAG, "Init failed", e);
                Crashlytics.logException(e);

                Toast.makeText(this, getString(R.string.unable_to_load), Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filters, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_save) {
            saveImage();

        } else if (id == android.R.id.home) {
            // The up arrow goes through the same path as the back key, including the save prompt.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadImage(String url) {
        loadTask = new AsyncTask<String, Integer, Bitmap>() {
            // Created in onPreExecute on the UI thread and dismissed in onPostExecute, whether or
            // not a bitmap arrived.
            ProgressDialogHelper progressHelper;

            @Override
            protected void onPreExecute() {
                progressHelper = new ProgressDialogHelper(FilterActivity.this);
            }

            @Override
            protected Bitmap doInBackground(String... params) {
                return loadBitmap(params);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                showBitmap(bitmap);
            }

            protected Bitmap loadBitmap(String... params) {
                try {
                    // Blocks the worker thread until Glide delivers a bitmap for a 400 by 400
                    // target, with disk caching off. The result becomes the new originalBitmap, so
                    // a reload discards earlier flips.
                    originalBitmap = GlideUtils.with(FilterActivity.this).asBitmap().load(params[0]).diskCacheStrategy(DiskCacheStrategy.NONE).submit(400, 400).get();
                    return originalBitmap;

                } catch (InterruptedException | ExecutionException e) {
                    Log.v(LOG_TAG, "Loading bitmap failed", e);
                    Crashlytics.logException(e);
                    return null;
                }
            }

            protected void showBitmap(Bitmap bitmap) {
                if (progressHelper != null) {
                    progressHelper.dismiss();
                }
                // A null result from a failed load keeps the previous picture on screen.
                if (bitmap != null) {
                    filteredBitmap = bitmap;
                    imageView.setImageBitmap(filteredBitmap);

                }
            }
        }.execute(url);
    }

    /**
     * Shows or hides the effect menu and sets the button's selected state and icon to match. A
     * hidden menu is GONE, so it takes no layout space.
     */
    public void setEffectMenuVisible(boolean visible) {
        if (visible) {
            effectButton.setSelected(true);
            effectButton.setImageResource(R.drawable.fx);
            effectMenuLayout.setVisibility(View.VISIBLE);
        } else {
            effectButton.setSelected(false);
            effectButton.setImageResource(R.drawable.fx_selected);
            effectMenuLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Only running tasks are cancelled, with interruption; a cancelled AsyncTask calls
        // onCancelled instead of onPostExecute, so it does not update views after destroy.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (saveTask != null && saveTask.getStatus() == AsyncTask.Status.RUNNING) {
            saveTask.cancel(true);
            saveTask = null;
        }
        super.onDestroy();
    }

    /**
     * Click handler that toggles the menu according to whether it is currently shown.
     */
    public void onEffectClicked(View view) {
        effectButton.setSelected(true);
        effectButton.setImageResource(R.drawable.fx);
        if (!effectMenuLayout.isShown()) {
            setEffectMenuVisible(true);
        } else {
            setEffectMenuVisible(false);
        }
    }

    @Override
    public void onPositionChanged(int position) {
        // Original drops any pending flip and filter and reloads from the URL, which replaces
        // originalBitmap and so undoes earlier flips.
        if (position == R.drawable.originalbutton) {
            orientation = 0;
            filterType = 0;
            loadImage(imageUrl);

        } else if (position == R.drawable.horizontalbutton || position == R.drawable.verticalbutton) {
            orientation = position;
            hasChanges = true;

        } else {
            // Any other id counts as a colour filter and replaces the previous one; an id that
            // applyEffect does not know renders unchanged.
            filterType = position;
            hasChanges = true;
        }

        // Re-renders off the UI thread after every choice, original included.
        new AsyncTask<Void, Void, Bitmap>() {
            private ProgressDialogHelper progressHelper;

            @Override
            protected void onPreExecute() {
                setEffectMenuVisible(false);
                progressHelper = new ProgressDialogHelper(FilterActivity.this);
                super.onPreExecute();
            }

            @Override
            protected Bitmap doInBackground(Void... params) {
                return applyFilters(params);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                showResult(bitmap);
            }

            protected Bitmap applyFilters(Void... params) {
                if (originalBitmap == null) {
                    return null;
                }
                // Flips change the source bitmap for good; the colour filter works on a copy
                if (orientation != 0) {
                    originalBitmap = applyEffect(originalBitmap, orientation);
                    orientation = 0;
                }

                // The copy is mutable and uses the source's config, so the filter never reaches
                // originalBitmap. Example: flip horizontal, then sepia, then black and white shows
                // a flipped black-and-white image; sepia is not stacked underneath.
                Bitmap bitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
                if (filterType != 0) {
                    bitmap = applyEffect(bitmap, filterType);
                }
                return bitmap;
            }

            protected void showResult(Bitmap bitmap) {
                if (progressHelper != null) {
                    progressHelper.dismiss();
                }
                if (bitmap != null) {
                    filteredBitmap = bitmap;
                    imageView.setImageBitmap(filteredBitmap);

                }
            }
        }.execute();
    }

    /**
     * Maps a button drawable id to its BitmapUtil operation; original and any unknown id return
     * the input unchanged.
     */
    private Bitmap applyEffect(Bitmap bitmap, int effect) {
        switch (effect) {
            case R.drawable.horizontalbutton:
                return BitmapUtil.flipHorizontal(bitmap);
            case R.drawable.verticalbutton:
                return BitmapUtil.flipVertical(bitmap);
            case R.drawable.oldphotobutton:
                return BitmapUtil.toOldPhoto(bitmap);
            case R.drawable.blackwhitebutton:
                return BitmapUtil.toBlackAndWhite(bitmap);
            case R.drawable.sepiabutton:
                return BitmapUtil.toSepia(bitmap);
            case R.drawable.originalbutton:
            default:
            return bitmap;
        }
    }

    private void saveImage() {
        // Nothing can be saved until a bitmap has loaded.
        if (filteredBitmap == null) {
            return;
        }
        // The save task gets its own mutable copy of the displayed bitmap and reports back to
        // onFileSaved on this activity.
        saveTask = new SaveImageTask(this, filteredBitmap.copy(filteredBitmap.getConfig(), true), false, this);
        saveTask.execute();

    }

    @Override
    public void onFileSaved(File file) {
        // Clearing hasChanges lets back leave without the dialog after returning from the share
        // screen, which gets the saved path under "imageUrl".
        hasChanges = false;
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("imageUrl", file.getPath());
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open effect menu. After that, the exit/save dialog appears while
        // there are unsaved changes, and once they are saved back leaves directly.
        if (effectMenuLayout.isShown()) {
            setEffectMenuVisible(false);

        } else if (hasChanges) {
            ExitSaveDialog.showExitSaveDialog(this, new ExitSaveDialog.ExitSaveListener() {
                @Override
                public void onSave() {
                    saveImage();
                }

                @Override
                public void onExit() {
                    if (AdManager.isAdReady(getApplication())) {
                        AdManager.showAd((Context) FilterActivity.this);
                    }
                    // FilterActivity.super skips this override's checks and runs the normal back
                    // handling, dropping unsaved changes.
                    FilterActivity.super.onBackPressed();
                }
            });

        } else {
            super.onBackPressed();
        }
    }
}
