/*
 * Final step of building a pack. It receives sticker image paths under "extra_sticker_pack" and
 * shows them in a five-column grid, using the first image as the default tray icon; tapping an
 * image makes it the tray icon. Saving needs a non-empty trimmed name: it runs SaveStickerTask on
 * the thread pool, stores the tray icon path in preferences, and rebuilds the URI matcher and
 * finishes once the file is saved. While started, the screen listens for the local broadcast
 * "MATCHER_URIS_ADDED_BROADCAST_TAG" and answers it by sending the enable intent. A back press
 * before saving opens ExitSaveDialog.
 */
package com.km.cutpaste.cutstickers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dexati.adclient.AdManager;
import com.km.cutpaste.AppRequestManager;
import com.km.cutpaste.GlideUtils;
import com.km.cutpaste.advanceedit.OnImageSelectedListener;
import com.km.cutpaste.cutstickers.adapter.SaveStickerAdapter;
import com.km.cutpaste.cutstickers.provider.StickerContentProvides;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utim.ExitSaveDialog;
import com.km.cutpaste.utimity.PreferenceHelper;
import com.km.cutpaste.utimity.SaveStickerTask;

import java.io.File;
import java.util.ArrayList;

public class StickerSavepackScreen extends AppCompatActivity {

    private static final String TAG = StickerSavepackScreen.class.getSimpleName();

    private RecyclerView stickerRecycler; //Recycler View
    private EditText stickerPackName; //stickerPackName
    private Button saveButton;
    private ArrayList<String> stickerPaths;
    private AppCompatImageView stickerImage;
    private TextView countText;
    private AppRequestManager requestHelper;
    /**
     * Tray icon path, set on each icon selection and passed to SaveStickerTask and to the
     * preference store.
     */
    private String path;
    /**
     * Set when a save starts; while false, a back press asks first instead of leaving.
     */
    private boolean saved = false;
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onBackPressed(){
        if(!saved){
            ExitSaveDialog.showExitSaveDialog(StickerSavepackScreen.this, new ExitSaveDialog.ExitSaveListener() {
                @Override
                public void onSave() {
                    // performClick runs the same listener, so an empty name shows the field error
                    // rather than leaving.
                    saveButton.performClick();
                }

                @Override
                public void onExit() {
                    if (AdManager.shouldShowAd(getApplication())){
                        AdManager.showAd((Context) StickerSavepackScreen.this);
                    }
                    // Called through the outer class so the activity's own onBackPressed, which
                    // would open the dialog again, is skipped.
                    StickerSavepackScreen.super.onBackPressed();
                }
            });
        }else{
            if (AdManager.shouldShowAd(getApplication())){
                AdManager.showAd((Context) this);
            }

            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sticker_savepack_screen);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_save_sticker_pack);
        setSupportActionBar(toolbar);
        stickerPaths = getIntent().getStringArrayListExtra("extra_sticker_pack");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Returns early so the listener is not attached to saveButton, which stays null because
        // initViews never ran.
        if (stickerPaths == null || stickerPaths.size() <= 0) {
            finish();
            return;
        } else {
            saved = false;
            initViews();
        }
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(stickerPackName.getText().toString().trim())) {
                    saved = true;
                    savePack();
                    // Stores the chosen tray icon path under the pack name, which is the key
                    // StickerHomeScreen reads back. The name is trimmed everywhere, as in the
                    // enable intent, so folder, key and pack id stay one string.
                    PreferenceHelper.setPreferenceString(StickerSavepackScreen.this, stickerPackName.getText().toString().trim(), path);
                } else {
                    stickerPackName.setError(getString(R.string.txt_edit_text_validation));
                }
            }
        });

        if (AdManager.shouldShowAd(getApplication())){
            AdManager.showAd((Context) this);
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is active only between onStart and onStop, so a broadcast sent while the
        // screen is stopped is not handled.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(matchReceiver, new IntentFilter("MATCHER_URIS_ADDED_BROADCAST_TAG"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(matchReceiver);
    }

    private BroadcastReceiver matchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sendEnableIntent();
        }
    };

    /**
     * Reads the name at the moment the broadcast arrives, trimmed to match the folder name and
     * preference key. Like StickerHomeScreen, it increments the stored counter and uses request
     * code 1, which onActivityResult checks. Any other exception gets the same log and toast as
     * ActivityNotFoundException.
     */
    private void sendEnableIntent() {
        PreferenceHelper.setExtraIdentifierCounter(StickerSavepackScreen.this, PreferenceHelper.getExtraIdentifierCounter(StickerSavepackScreen.this) + 1);
        Intent intent = new Intent();
        intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra("sticker_pack_id", stickerPackName.getText().toString().trim());
        intent.putExtra("sticker_pack_authority", "com.km.cutpaste.cutstickers.provider.StickerContentProvides");
        intent.putExtra("sticker_pack_name", stickerPackName.getText().toString().trim());
        try {
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e1) {
            Log.v(TAG, "addStickers failed ActivityNotFoundException", e1);
            com.crashlytics.android.Crashlytics.logException(e1);
            Toast.makeText(StickerSavepackScreen.this, R.string.txt_error, Toast.LENGTH_LONG).show();
        } catch (Exception e1) {
            Log.v(TAG, "addStickers failed Exception", e1);
            com.crashlytics.android.Crashlytics.logException(e1);
            Toast.makeText(StickerSavepackScreen.this, getString(R.string.txt_error), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result for request 1 shows its validation error, or the not-added toast when
        // it carries none.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_CANCELED) {
                if (data != null && data.getStringExtra("validation_error") != null) {
                    Toast.makeText(StickerSavepackScreen.this, data.getStringExtra("validation_error"), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(StickerSavepackScreen.this, R.string.txt_not_Added, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Getting the Views
     */

    private void initViews() {
        // Requires a non-empty stickerPaths, because the first path becomes the default tray icon.
        saveButton = findViewById(R.id.btn_save);
        stickerPackName = findViewById(R.id.edtStickerPack);
        stickerImage = findViewById(R.id.imageSticker);
        countText = findViewById(R.id.txtStickerCount);
        requestHelper = GlideUtils.with(StickerSavepackScreen.this);

        // With three paths, the text is " 3 " followed by the selected-stickers string.
        countText.setText(" " + stickerPaths.size() + " " + getString(R.string.txt_stickers_selected));
        loadTrayIcon(stickerPaths.get(0));
        stickerRecycler = findViewById(R.id.recyclerView);
    }

    @Override
    protected void onResume() {
        // Rebuilds the grid adapter on every resume.
        showStickers(stickerPaths);
        super.onResume();
    }

    /**
     * Records the chosen path for saving; disk and memory caching are off, so a file rewritten at
     * the same path shows its new content.
     */
    private void loadTrayIcon(String s) {
        path = s;
        GlideUtils.with(StickerSavepackScreen.this)
                .load(s)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .placeholder(R.drawable.ic_loader_01)
                .into(stickerImage);
    }

    private void showStickers(ArrayList<String> stringArrayList) {
        if (stringArrayList != null) {
            SaveStickerAdapter adapter = new SaveStickerAdapter(StickerSavepackScreen.this, requestHelper, stringArrayList, new OnImageSelectedListener() {
                @Override
                public void onImageSelected(String imagePath) {
                    loadTrayIcon(imagePath);
                }
            });
            // Five columns per row.
            stickerRecycler.setLayoutManager(new GridLayoutManager(StickerSavepackScreen.this, 5));
            stickerRecycler.setAdapter(adapter);
        }
    }

    /**
     * The pack name is trimmed here as well. The listener rebuilds the URI matcher before
     * finishing, so the provider knows the new pack.
     */
    private void savePack(){
        new SaveStickerTask(StickerSavepackScreen.this, new SaveStickerTask.OnStickerSavedListener() {
            @Override
            public void onFileSaved(File file) {
                StickerContentProvides.getInstance().rebuildUriMatcher();
                StickerSavepackScreen.this.finish();
            }
        }, stickerPaths, stickerPackName.getText().toString().trim(), path).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Routes the up arrow through onBackPressed, so the unsaved-changes dialog also
            // applies to it.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
