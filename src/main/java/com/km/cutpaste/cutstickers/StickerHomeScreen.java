/*
 * Lists the user's saved sticker packs by scanning the subfolders of EditorConfig.stickerPackDir
 * on a background thread each time the screen resumes. It then shows either a list with enable and
 * delete actions for each pack, or an empty layout. Enabling sends an ENABLE_STICKER_PACK intent
 * that names the folder as pack id together with the content provider authority. Deleting removes
 * the folder's files, then re-exports pack info and rebuilds the provider's URI matcher before
 * rescanning. A second task, StickerPacksLoader, loads and validates packs through the content
 * provider and logs any exception it meets.
 */
package com.km.cutpaste.cutstickers;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dexati.adclient.AdManager;
import com.dexati.adclient.BannerAdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.km.cutpaste.AppRequestManager;
import com.km.cutpaste.GlideUtils;
import com.km.cutpaste.MainActivity;
import com.km.cutpaste.cache.EditorConfig;
import com.km.cutpaste.cutstickers.adapter.HomeStickerPackAdapter;
import com.km.cutpaste.cutstickers.listener.StickerPackListener;
import com.km.cutpaste.cutstickers.bean.StickerPack;
import com.km.cutpaste.cutstickers.provider.StickerContentProvides;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.PreferenceHelper;
import com.km.cutpaste.utimity.SaveStickerTask;
import com.km.cutpaste.utimity.StickerItem;
import com.km.inapppurchase.InAppPurchaseHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class StickerHomeScreen extends AppCompatActivity {

    private static final String TAG = StickerHomeScreen.class.getSimpleName();

    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private AppRequestManager cacheHelper;
    /**
     * Result of the latest folder scan, replaced as a whole in the scan task's onPostExecute;
     * showStickerPacks reads its size.
     */
    private ArrayList<StickerItem> stickerPacks;

    private FloatingActionButton fab;
    private FloatingActionButton fabHome;
    /**
     * Guards the URI matcher rebuild in onCreate so it runs at most once per activity instance.
     */
    private boolean providerLoaded;

    static {
        // Runs once when the class loads and lets AppCompat inflate vector drawables from
        // resources for the whole process.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sticker_home_screen);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_sticker_pack);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        if (!providerLoaded) {
            providerLoaded = true;
            // Rebuilds the content provider's URI matcher before any pack list or enable request
            // is made from this screen.
            StickerContentProvides.getInstance().rebuildUriMatcher();
        }

        // Image request manager that is handed to the list adapter for loading tray icons.
        cacheHelper = GlideUtils.with(this);
        fab = findViewById(R.id.fab);


        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StickerHomeScreen.this, CreateStickerPackActivity.class));
            }
        });

        emptyLayout = findViewById(R.id.layoutEmpty);
        fabHome = findViewById(R.id.fabHome);

        // Same action as fab; unlike fab, showStickerPacks never changes this button's visibility.
        fabHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StickerHomeScreen.this, CreateStickerPackActivity.class));
            }
        });

        TextView tv_fabHome = findViewById(R.id.tv_fabHome);
        tv_fabHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StickerHomeScreen.this, CreateStickerPackActivity.class));
            }
        });

        // Must run after fab is looked up, because the no-banner branch edits fab's layout params.
        configureAds();

        if (AdManager.shouldShowAd(getApplication())){
            AdManager.showAd((Context) this);
        }
    }

    private void configureAds() {
        AdView mAdView = findViewById(R.id.adView);
        // The banner loads only when the launch count has reached AdManager.minLaunchCount and no
        // purchase is recorded; for example, a launch count of 2 with a minimum of 3 hides it.
        if (MainActivity.launchCount >= AdManager.minLaunchCount && !MainActivity.isIapPurchased) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
            // The cast requires fab's parent to be a RelativeLayout, otherwise it throws
            // ClassCastException; aligning to the parent bottom moves fab into the space the
            // hidden banner leaves.
            RelativeLayout.LayoutParams params1 =(RelativeLayout.LayoutParams) fab.getLayoutParams();
            params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
    }

    @Override
    public void onBackPressed() {
        // May show an ad before the normal back handling finishes the activity.
        if (AdManager.shouldShowAd(getApplication())){
            AdManager.showAd((Context) this);
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // Both tasks run on every resume, so returning from CreateStickerPackActivity or from the
        // enable request rescans the folders; the two tasks are independent and can finish in
        // either order.
        loadStickerPacks();
        new StickerPacksLoader(this).execute();
        super.onResume();
    }

    private  void loadStickerPacks(){
        @SuppressLint("StaticFieldLeak")
        AsyncTask<Void, Void, Void> loadingTask = new AsyncTask<Void, Void, Void>() {
            // A fresh list per task, filled only on the worker thread and handed to the UI thread
            // in onPostExecute.
            private final ArrayList<StickerItem> scanned = new ArrayList<>();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                File stickerPackRootDir = new File(EditorConfig.stickerPackDir);
                // A missing root folder, or a null listFiles result, leaves the list empty, which
                // leads to the empty layout.
                if (stickerPackRootDir.exists()) {
                    File[] listDir = stickerPackRootDir.listFiles();

                    if(listDir != null) {
                        for (File presentDir : listDir) {
                            // A folder counts as a pack only if it is a directory whose name does
                            // not end in ".nomedia" and that holds at least one entry.
                            if (presentDir != null && !presentDir.getName().endsWith(".nomedia") &&
                                    presentDir.isDirectory() && presentDir.listFiles() != null &&
                                    presentDir.listFiles().length > 0) {
                                // The tray icon path is read from preferences under the folder
                                // name with ".webp" removed, which is the trimmed pack name
                                // StickerSavepackScreen stores. When nothing is stored, the first
                                // entry of the folder is used, and listFiles gives no fixed order.
                                String trayIcon = PreferenceHelper.getPreferenceString(StickerHomeScreen.this, presentDir.getName().replace(".webp", ""));
                                trayIcon = trayIcon == null ? presentDir.listFiles()[0].getAbsolutePath() : trayIcon;
                                StickerItem item = new StickerItem(presentDir.getName(), trayIcon);
                                item.setSelected(false);
                                if (presentDir.list() != null)
                                    item.setStickerCount(presentDir.list().length);
                                scanned.add(item);
                            }

                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                recyclerView = StickerHomeScreen.this.findViewById(R.id.recyclerView);
                recyclerView.setHasFixedSize(true);

                // Without this check, each resume would stack one more divider on the list.
                if (recyclerView.getItemDecorationCount() == 0) {
                    androidx.recyclerview.widget.DividerItemDecoration dividerItemDecoration = new androidx.recyclerview.widget.DividerItemDecoration(StickerHomeScreen.this, androidx.recyclerview.widget.DividerItemDecoration.VERTICAL);
                    dividerItemDecoration.setDrawable(StickerHomeScreen.this.getResources().getDrawable(R.drawable.list_divider));
                    recyclerView.addItemDecoration(dividerItemDecoration);
                }

                recyclerView.setLayoutManager(new LinearLayoutManager(StickerHomeScreen.this));

                // Must be assigned before showStickerPacks, which checks this field's size.
                stickerPacks = scanned;
                showStickerPacks(stickerPacks);
            }

        };
        loadingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * An empty scan hides the list and fab, shows the empty layout and loads the bottom banner
     * unless a purchase exists. Otherwise a new adapter is built whose callbacks route enable and
     * delete back to this activity.
     */
    private void showStickerPacks(ArrayList<StickerItem> packs) {
        if (packs == null || stickerPacks.size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            fab.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);

            if (!InAppPurchaseHelper.hasPurchased(StickerHomeScreen.this)) {
                FrameLayout adContainerView = findViewById(R.id.adViewBottom);
                BannerAdLoader.loadBanner(adContainerView, StickerHomeScreen.this);
            }
        } else {
            HomeStickerPackAdapter listAdapter = new HomeStickerPackAdapter(StickerHomeScreen.this,
                    cacheHelper, packs, new StickerPackListener() {
                @Override
                public void enableStickerPack(StickerItem stickerPack) {
                    StickerHomeScreen.this.enableStickerPack(stickerPack);
                }

                @Override
                public void confirmDeletePack(final StickerItem stickerPack) {
                    StickerHomeScreen.this.confirmDeletePack(stickerPack);
                }

            });
            recyclerView.setAdapter(listAdapter);

            recyclerView.setVisibility(View.VISIBLE);
            fab.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Holds the activity only through a weak reference so that a finished activity is not kept
     * alive. It returns a pair whose first value is an error message and whose second value is the
     * pack list; every return path sets exactly one of them.
     */
    static class StickerPacksLoader extends AsyncTask<Void, Void, Pair<String, ArrayList<StickerPack>>> {
        private final WeakReference<StickerHomeScreen> activityRef;

        StickerPacksLoader(StickerHomeScreen activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Pair<String, ArrayList<StickerPack>> doInBackground(Void... voids) {
            try {
                StickerHomeScreen stickerPackListActivity = activityRef.get();
                if (stickerPackListActivity != null) {
                    // Throws IllegalStateException on a missing cursor, duplicate identifiers, no
                    // packs or a missing asset; the catch below turns any of these into an error
                    // pair.
                    ArrayList<StickerPack> stickerPackList = StickerPackLoader.loadStickerPacks(stickerPackListActivity);

                    if (stickerPackList.size() == 0) {
                        return new Pair<>(stickerPackListActivity.getString(R.string.txt_sticker_pack_error_1), null);
                    }

                    for (StickerPack stickerPack : stickerPackList) {
                        StickerPackValidator.validate(stickerPackListActivity, stickerPack);
                    }
                    return new Pair<>(null, stickerPackList);
                } else {
                    return new Pair<>("could not fetch sticker packs", null);
                }
            } catch (Exception e) {
                Log.v(TAG, "Sticker list loading failed", e);
                com.crashlytics.android.Crashlytics.logException(e);
                return new Pair<>(e.getMessage(), null);
            }
        }

        @Override
        protected void onPostExecute(Pair<String, ArrayList<StickerPack>> errorAndStickerPacks) {
            StickerHomeScreen stickerPackListActivity = activityRef.get();
        }
    }

    /**
     * Increments the stored extra-identifier counter before each request. The pack id and name are
     * both the folder name, and the authority tells the handling app which content provider serves
     * the pack. When no app handles the action, ActivityNotFoundException is logged and an error
     * toast is shown.
     */
    private void enableStickerPack(StickerItem stickerPack) {
        PreferenceHelper.setExtraIdentifierCounter(this, PreferenceHelper.getExtraIdentifierCounter(this) + 1);
        Intent intent = new Intent();
        intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra("sticker_pack_id", stickerPack.getName());
        intent.putExtra("sticker_pack_authority", "com.km.cutpaste.cutstickers.provider.StickerContentProvides");
        intent.putExtra("sticker_pack_name", stickerPack.getName());
        try {
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            Log.v(TAG, "Add Sticker failed", e);
            com.crashlytics.android.Crashlytics.logException(e);
            Toast.makeText(this, getString(R.string.txt_error), Toast.LENGTH_LONG).show();
        }
    }

    private void confirmDeletePack(final StickerItem stickerPack) {
        // Not cancelable, so the dialog closes only through yes or no.
        new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AlertDialogStyle)
                .setTitle(getString(R.string.delete_confirmation_dialog_title))
                .setMessage(getString(R.string.delete_sticker_pack_confirmation_dialog_msg))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        deleteStickerPack(stickerPack);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * Deletes the top-level files first, because File.delete removes a directory only when it is
     * empty. It then re-exports pack info and rebuilds the URI matcher off the main thread before
     * rescanning, so the provider and the list both drop the pack. Nothing happens when the folder
     * is already gone.
     */
    private void deleteStickerPack(final StickerItem stickerPack) {
        java.io.File imageFile = new java.io.File(EditorConfig.stickerPackDir, stickerPack.getName());
        if (imageFile.exists()) {
            java.io.File[] files = imageFile.listFiles();
            for (java.io.File file : files) {
                if (file.exists()) {
                    file.delete();
                }
            }
            imageFile.delete();
            @SuppressLint("StaticFieldLeak")
            AsyncTask<Void, Void, Void> loadingTask = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... aVoid) {
                    SaveStickerTask.exportPackInfo();
                    StickerContentProvides.getInstance().rebuildUriMatcher();
                    return null;
                }

                @Override
                protected void onPostExecute(Void resultMsg) {
                    super.onPostExecute(resultMsg);
                    loadStickerPacks();
                }
            };
            // execute uses AsyncTask's serial executor, unlike the scan task, which uses the
            // thread pool.
            loadingTask.execute();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar up arrow finishes directly and skips the ad shown on back press.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
