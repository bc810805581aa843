/*
 * Shows the stickers of one saved pack and lets the user delete them. On each resume the pack
 * folder is reloaded in the background into stickerItems: .webp files are listed newest first and
 * an 'add' entry is appended at the end. A fresh EditStickerAdapter is then built, and its remove
 * callback deletes both the file and the list entry, but never below the pack minimum. Back and up
 * both run finishEditing, which exports pack info and rebuilds the provider's URI matcher off the
 * main thread before the screen closes.
 */
package com.km.cutpaste.cutstickers;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dexati.adclient.AdManager;
import com.km.cutpaste.AppRequestManager;
import com.km.cutpaste.GlideUtils;
import com.km.cutpaste.cache.EditorConfig;
import com.km.cutpaste.cutstickers.adapter.EditStickerAdapter;
import com.km.cutpaste.cutstickers.config.StickerLimits;
import com.km.cutpaste.cutstickers.provider.StickerContentProvides;
import com.km.cutpaste.gallerywithflicker.utils.NetworkUtils;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.SaveStickerTask;
import com.km.cutpaste.utimity.StickerItem;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Screen to edit the created sticker pack.
 * User can delete stickers from the created sticker pack
 */
public class EditStickerPackScreen extends AppCompatActivity {


    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private RecyclerView recyclerView;
    private ProgressDialog progressDialog;
    private String packName;
    private AppRequestManager stickerLoader;
    private ArrayList<StickerItem> stickerItems = new ArrayList<>();
    private int scrollThreshold = 30;
    /**
     * Grid columns; each load sets this to 3 again.
     */
    private int spanCount = 3;
    private EditStickerAdapter stickerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_sticker_pack);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.ttitle_editstickerpack);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        packName = getIntent().getStringExtra("extra_sticker_pack_name");
        stickerLoader = GlideUtils.with(this);
        if (AdManager.isAdAvailable(getApplication())) {
            AdManager.showAd((Context) this);
        }
    }

    @Override
    protected void onResume() {
        // Reloading on every resume makes the list match the folder each time the screen returns.
        loadStickers();
        super.onResume();
    }

    @SuppressLint("StaticFieldLeak")
    public void loadStickers() {
        new AsyncTask<Void, Void, Void>() {
            // Holds this task's own dialog, so the task dismisses the one it opened even after a
            // later load has replaced the progressDialog field.
            private ProgressDialog taskDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(EditStickerPackScreen.this);
                progressDialog.setMessage(getString(R.string.label_loading));
                progressDialog.show();
                taskDialog = progressDialog;
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Replacing the list on each load keeps repeated resumes from piling up entries.
                stickerItems = new ArrayList<>();
                File directory = new File(EditorConfig.stickerPackDir, packName);
                if (directory.exists()) {
                    File[] files = directory.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            // Only .webp files are listed, compared without regard to case.
                            return name.toLowerCase().endsWith(".webp");
                        }
                    });
                    // Newest files first
                    Arrays.sort(files, new Comparator<File>() {
                        @Override
                        public int compare(File f1, File f2) {
                            return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
                        }
                    });

                    for (File file : files) {
                        if (!file.getName().endsWith(".nomedia")) {
                            final StickerItem stickerItem = new StickerItem(file.getName(), file.getAbsolutePath());
                            stickerItem.setSelected(false);
                            stickerItems.add(stickerItem);
                        }
                    }
                    // The add entry goes last, and the size check in deleteSticker counts it.
                    StickerItem stickerItem = new StickerItem(getString(R.string.add_image), "");
                    stickerItem.setSelected(false);
                    stickerItems.add(stickerItem);
                    spanCount = 3;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                if (taskDialog != null) {
                    taskDialog.dismiss();
                }

                recyclerView = findViewById(R.id.list);
                recyclerView.setHasFixedSize(true);
                // The layout manager is rebuilt on every load with the current spanCount.
                recyclerView.setLayoutManager(new GridLayoutManager(EditStickerPackScreen.this, spanCount));
                showStickers(stickerItems);
            }
        }.execute();
    }

    private void showStickers(final ArrayList<StickerItem> stickerItems) {
        if (stickerItems != null) {
            stickerAdapter = new EditStickerAdapter(this, stickerLoader, stickerItems, packName);
            recyclerView.setAdapter(stickerAdapter);
            stickerAdapter.setRemoveListener(new EditStickerAdapter.OnAddListener() {
                @Override
                public void onAdd(int position) {
                    // The adapter's callback passes a list position straight to deleteSticker.
                    deleteSticker(position);
                }
            });
            // Pause image loading while scrolling fast
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Fast scrolls, over 30 pixels in one event, pause image requests; slower ones
                    // resume them.
                    if (Math.abs(dy) > scrollThreshold) {
                        stickerLoader.pauseRequests();
                    } else {
                        resumeLoading();
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE)
                        resumeLoading();
                }
            });

        }
    }

    private void resumeLoading() {
        if (!NetworkUtils.isNetworkAvailable(this))
            return;
        stickerLoader.resumeRequests();
    }

    /**
     * Delete the sticker from list and stickerpack
     *
     * @param position Position of the sticker
     */
    private void deleteSticker(int position) {
        // The list ends with the add entry, so minStickersPerPack + 1 entries means the pack is
        // already at its minimum. With a minimum of 3, four entries hold three stickers, and the
        // delete is refused.
        if (stickerItems.size() <= (StickerLimits.minStickersPerPack + 1)) {
            Toast.makeText(this, R.string.min_size_validation, Toast.LENGTH_LONG).show();
            return;
        }
        File file = new File(stickerItems.get(position).getPath());
        if (file.exists()) {
            // The file is deleted first; the list entry is removed even if the file was already
            // gone.
            file.delete();
        }
        stickerItems.remove(position);
        // A full refresh is used because every position after the removed item shifts down by one.
        stickerAdapter.notifyDataSetChanged();
    }


    @Override
    public void onBackPressed() {
        // The superclass handler is not called; the screen closes from finishEditing once the
        // export is done.
        finishEditing();
    }

    private void finishEditing() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // Export and matcher rebuild both run in the background, and finish waits until
                // both are done.
                SaveStickerTask.exportPackInfo();
                StickerContentProvides.getInstance().rebuildUriMatcher();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                finish();
            }
        }.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes through the same export path as back.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
