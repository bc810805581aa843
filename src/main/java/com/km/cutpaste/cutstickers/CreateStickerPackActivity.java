/*
 * Lets the user pick cut-out images for a sticker pack, either a new pack or an existing one named
 * by the intent. A background task lists the cut images into stickerItems, headed by a placeholder
 * 'add' entry, and a grid adapter shows them. New stickers reach the list by two routes: a gallery
 * pick passed through AICutActivity, or paths returned by StickerCategoryActivity, which are
 * copied into the stickers folder. Each route rebuilds the list with the placeholder first and the
 * new items, selected, right after it. Done and the back dialog both run savePack, which checks
 * the pack size limits and then either saves into the existing pack or hands the selection on to
 * StickerSavepackScreen.
 */
package com.km.cutpaste.cutstickers;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.dexati.adclient.AdManager;
import com.km.cutpaste.AICutActivity;
import com.km.cutpaste.AppRequestManager;
import com.km.cutpaste.CompositeGalleryScreen;
import com.km.cutpaste.GlideUtils;
import com.km.cutpaste.advanceedit.OnImageSelectedListener;
import com.km.cutpaste.cache.EditorConfig;
import com.km.cutpaste.cutstickers.adapter.StickerSelectAdapter;
import com.km.cutpaste.cutstickers.config.StickerLimits;
import com.km.cutpaste.cutstickers.provider.StickerContentProvides;
import com.km.cutpaste.gallerywithflicker.utils.NetworkUtils;
import com.km.cutpaste.stickers.StickerCategoryActivity;
import com.km.cutpaste.utim.ExitSaveDialog;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.SaveStickerTask;
import com.km.cutpaste.utimity.StickerItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class CreateStickerPackActivity extends AppCompatActivity {
    private static final String TAG = CreateStickerPackActivity.class.getSimpleName();

    /**
     * Number of stickers already in the pack being extended. onCreate sets it from the pack folder
     * or resets it to 0 for a new pack, and savePack counts it against the maximum. Because it is
     * static, the value is held by the class rather than by one activity instance.
     */
    public static int selectedCount;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private RecyclerView recyclerView;
    private ProgressDialog progressDialog;
    private String stickerPackName;
    private ArrayList<StickerItem> stickerItems = new ArrayList<>();
    /**
     * Scroll distance in pixels, per onScrolled event, above which image requests are paused.
     */
    private int scrollThreshold = 30;
    /**
     * Grid columns: 2, unless loadStickers finds the cut folder and sets 3 before the grid is
     * built.
     */
    private int spanCount = 2;
    private AppRequestManager stickerLoader;
    private TextView selectedText;
    /**
     * Whether the current selection has been saved; while it is false, back opens the save-or-exit
     * dialog. It is set to false again when stickers arrive from the category screen.
     */
    private boolean isSaved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_sticker_pack);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        selectedText = findViewById(R.id.txtSelected);
        stickerPackName = getIntent().getStringExtra("extra_sticker_pack_name");
        if (stickerPackName != null) {
            File stickerPackDir = new File(EditorConfig.stickerPackDir, stickerPackName);
            if (stickerPackDir.exists()) {
                // One directory entry is left out of the count, so a folder with 6 entries gives 5
                // stickers already in the pack. The label is set only when the folder exists.
                selectedCount = stickerPackDir.list().length - 1;
                selectedText.setText(selectedCount + " " + getString(R.string.selected_small));
            }
        } else {
            selectedCount = 0;
        }

        stickerLoader = GlideUtils.with(this);
        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePack();
            }
        });

        findViewById(R.id.btnCreateNewSticker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreateStickerPackActivity.this, CompositeGalleryScreen.class);
                intent.putExtra("title", getString(R.string.title_for_inside_paste));
                intent.putExtra("extra_call_type", CompositeGalleryScreen.CallType.BACKGROUND.toString());
                // Request 111: onActivityResult sends the returned path on to AICutActivity for
                // cutting.
                startActivityForResult(intent, 111);
            }
        });
        // Loading runs in the background, and the grid is built only when it finishes.
        loadStickers();
        if (AdManager.isAdAvailable(getApplication())) {
            AdManager.showAd((Context) this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        if (!isSaved) {
            // With unsaved changes the dialog either saves, through the same savePack as the Done
            // button, or exits.
            ExitSaveDialog.showExitSaveDialog(this, new ExitSaveDialog.ExitSaveListener() {
                @Override
                public void onSave() {
                    savePack();
                }

                @Override
                public void onExit() {
                    if (AdManager.isAdAvailable(getApplication())) {
                        AdManager.showAd((Context) CreateStickerPackActivity.this);
                    }
                    // The qualified super call leaves the activity directly, without going back
                    // through this override and its dialog.
                    CreateStickerPackActivity.super.onBackPressed();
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
        if (item.getItemId() == android.R.id.home) {
            // The up button takes the same path as back, including the save prompt.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Collects the paths of the selected items and applies the size rules. For an existing pack,
     * the new selection plus selectedCount must not exceed maxStickersPerPack: with 25 stickers
     * already in the pack and 5 selected, 30 is compared with the maximum. A new pack needs
     * between minStickersPerPack and maxStickersPerPack selections inclusive, and is passed to
     * StickerSavepackScreen as a list of paths.
     */
    private void savePack() {
        ArrayList<String> stickerList = new ArrayList<>();
        for (StickerItem stickerItem : stickerItems) {
            // Only selected items count; the placeholder is created unselected.
            if (stickerItem.isSelected()) {
                stickerList.add(stickerItem.getPath());
            }
        }
        if (stickerPackName != null) {
            if ((stickerList.size() + selectedCount) <= StickerLimits.maxStickersPerPack) {
                createPack(stickerList);
            } else {
                Toast.makeText(this, R.string.txt_max_size_validation, Toast.LENGTH_LONG).show();
            }
        } else {
            if (stickerList.size() >= StickerLimits.minStickersPerPack
                    && stickerList.size() <= StickerLimits.maxStickersPerPack) {
                Intent intent = new Intent(this, StickerSavepackScreen.class);
                intent.putExtra("extra_sticker_pack", stickerList);
                startActivity(intent);
                // This screen closes once the selection is handed on, so back from the next screen
                // does not return here.
                finish();
            } else {
                Toast.makeText(this, R.string.msg_validation, Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Saves the given paths into the existing pack named by stickerPackName, also passing the
     * first path as a separate argument to SaveStickerTask. When saving finishes, the content
     * provider's URI matcher is rebuilt and the screen closes. A null or empty list closes the
     * screen without saving anything.
     */
    private void createPack(final ArrayList<String> list) {
        if (list != null && list.size() > 0) {
            new SaveStickerTask(CreateStickerPackActivity.this, new SaveStickerTask.OnStickerSavedListener() {
                @Override
                public void onFileSaved(File file) {
                    StickerContentProvides.getInstance().rebuildUriMatcher();
                    finish();
                }
            }, list, stickerPackName, list.get(0)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            finish();
        }
    }

    /**
     * Scans the cut folder in the background and builds the grid when the scan is done. When the
     * folder is missing, stickerItems ends up empty, with no placeholder, and the grid keeps 2
     * columns.
     */
    @SuppressLint("StaticFieldLeak")
    public void loadStickers() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog is kept in a field so that onPostExecute can dismiss it.
                progressDialog = new ProgressDialog(CreateStickerPackActivity.this);
                progressDialog.setMessage(getString(R.string.label_loading));
                progressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // A fresh list replaces the field, so repeated loads do not pile up entries.
                stickerItems = new ArrayList<>();
                File directory = new File(EditorConfig.cutDir);
                if (directory.exists()) {
                    File[] files = directory.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            // Names ending in .png, or in webp with or without a dot, are kept;
                            // the check ignores case.
                            return name.toLowerCase().endsWith(".png")
                                    || (name.toLowerCase().endsWith("webp"));
                        }
                    });
                    // Newest files first
                    Arrays.sort(files, new Comparator<File>() {
                        @Override
                        public int compare(File f1, File f2) {
                            // Sorts by modification time, descending: a file changed later
                            // compares as smaller and so comes first.
                            return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
                        }
                    });

                    // The first entry is the "add new stickers" item
                    StickerItem addNewStickers = new StickerItem("", "");
                    addNewStickers.setSelected(false);
                    stickerItems.add(addNewStickers);
                    for (File file : files) {
                        StickerItem stickerItem = new StickerItem(file.getName(), file.getAbsolutePath());
                        stickerItem.setSelected(false);
                        stickerItems.add(stickerItem);
                    }
                    // The three-column grid applies only when the folder exists.
                    spanCount = 3;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                recyclerView = findViewById(R.id.list);
                recyclerView.setHasFixedSize(true);
                // The layout manager is created here, after spanCount has been decided in the
                // background.
                recyclerView.setLayoutManager(new GridLayoutManager(CreateStickerPackActivity.this, spanCount));
                showStickerGrid(stickerItems);
                // Pause image loading while scrolling fast
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // A fast scroll, more than 30 pixels in one event, pauses loading; slower
                        // scrolls resume it.
                        if (Math.abs(dy) > scrollThreshold) {
                            stickerLoader.pauseRequests();
                        } else {
                            resumeLoading();
                        }
                    }

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        // Resuming when scrolling stops covers the case where the last scroll
                        // event was a fast one.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE)
                            resumeLoading();
                    }
                });
            }
        }.execute();
    }

    /**
     * Builds a new adapter over the given list on each call. The adapter is given the selection
     * label and an add callback that opens StickerCategoryActivity with request 113.
     */
    private void showStickerGrid(final ArrayList<StickerItem> stickerItems) {
        if (stickerItems != null) {
            StickerSelectAdapter gridCutAdapter = new StickerSelectAdapter(this, stickerLoader, stickerItems, spanCount, selectedText, new StickerSelectAdapter.OnAddListener() {
                @Override
                public void onAdd(int position) {

                    startActivityForResult(new Intent(CreateStickerPackActivity.this, StickerCategoryActivity.class), 113);
                }
            });
            recyclerView.setAdapter(gridCutAdapter);
            // This click listener does nothing; savePack reads the selection from the StickerItem
            // objects instead.
            gridCutAdapter.setClickListener(new OnImageSelectedListener() {
                @Override
                public void onImageSelected(String path) {
                }
            });

        }
    }

    /**
     * Requests resume only while a network is available; otherwise they stay paused.
     */
    private void resumeLoading() {
        if (!NetworkUtils.isNetworkAvailable(this))
            return;
        stickerLoader.resumeRequests();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Gallery pick (111): the chosen path, plus any licence, goes to AICutActivity for
        // cutting, and its result comes back under request 112.
        if (resultCode == RESULT_OK && requestCode == 111 && data != null) {
            String path = data.getStringExtra("path");
            Intent intent = new Intent(CreateStickerPackActivity.this, AICutActivity.class);
            intent.putExtra("result_return", true);
            intent.putExtra("iscut", true);
            intent.putExtra("url", path);
            intent.putExtra("isStickerCall", true);
            if (data.getStringExtra("licence") != null) {
                intent.putExtra("licence", data.getStringExtra("licence"));
            }

            startActivityForResult(intent, 112);
        }
        if (resultCode == RESULT_OK && requestCode == 113) {
            // Paths chosen on the category screen (113) are copied in the background, and the pack
            // is marked unsaved.
            ArrayList<String> strings = data.getStringArrayListExtra("StickerpathList");
            if (strings != null) {
                isSaved = false;
                addNewStickers(strings);
            }
        }
        // A finished cut (112) is inserted right after the placeholder and preselected. With [add,
        // A, B], the old placeholder is dropped and the list becomes [add, new, A, B].
        if (resultCode == RESULT_OK && requestCode == 112) {
            if (data != null) {
                String path = data.getStringExtra("path");
                File stickerFile = new File(path);

                ArrayList<StickerItem> newList = new ArrayList<>();
                StickerItem addNewStickers = new StickerItem("", "");
                addNewStickers.setSelected(false);
                newList.add(addNewStickers);
                StickerItem stickerItem = new StickerItem(stickerFile.getName(), stickerFile.getAbsolutePath());
                stickerItem.setSelected(true);
                newList.add(stickerItem);

                if (stickerItems != null) {
                    if (stickerItems.size() > 0) {
                        // Removing the old placeholder keeps a single one at the front of the
                        // rebuilt list.
                        stickerItems.remove(0);
                    }
                    newList.addAll(stickerItems);
                    stickerItems.clear();
                    stickerItems.addAll(newList);
                    newList.clear();
                    showStickerGrid(stickerItems);
                }

            } else {
                // When the cut returns no data or does not complete, the list is reloaded from
                // disk instead.
                loadStickers();
            }
        } else if (requestCode == 112) {
            loadStickers();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Copies each given image into the stickers folder as a PNG named after the current time. The
     * copies are then placed, selected, right after the placeholder. Each image is loaded
     * synchronously through the image loader on the background thread. A path that fails is logged
     * and skipped, so there can be fewer copies than inputs.
     */
    private void addNewStickers(final ArrayList<String> strings) {
        final ArrayList<String> newthumbnailPaths = new ArrayList<>();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {

                for (int index = 0; index < strings.size(); index++) {
                    try {
                        Bitmap bitmap = stickerLoader.asBitmap().load(strings.get(index)).submit().get();
                        String storeData = System.currentTimeMillis() + ".png";
                        File directoryFile = new File(EditorConfig.stickersPathDir);
                        if (!directoryFile.exists()) {
                            directoryFile.mkdirs();
                        }
                        File sticketFile = new File(directoryFile, storeData);
                        // The finally block closes the stream even when compressing throws; the
                        // exception then reaches the catch below.
                        FileOutputStream fop = new FileOutputStream(sticketFile);
                        try {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fop);
                            fop.flush();
                        } finally {
                            fop.close();
                        }
                        newthumbnailPaths.add(sticketFile.getAbsolutePath());
                    } catch (Exception e) {
                        Log.v(TAG, "Adding stickers failed", e);
                        Crashlytics.logException(e);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                ArrayList<StickerItem> newList = new ArrayList<>();
                StickerItem addNewStickers = new StickerItem("", "");
                addNewStickers.setSelected(false);
                newList.add(addNewStickers);
                if (newthumbnailPaths != null && newthumbnailPaths.size() > 0) {
                    for (String thumbnail : newthumbnailPaths) {
                        File stickerFile = new File(thumbnail);
                        StickerItem stickerItem = new StickerItem(stickerFile.getName(), stickerFile.getAbsolutePath());
                        stickerItem.setSelected(true);
                        newList.add(stickerItem);
                    }
                }
                // Same reordering as for a finished cut: with [add, A] and two copies, the list
                // becomes [add, c1, c2, A].
                stickerItems.remove(0);
                newList.addAll(stickerItems);
                stickerItems.clear();
                stickerItems.addAll(newList);
                newList.clear();
                showStickerGrid(stickerItems);

            }
        }.execute();

    }
}
