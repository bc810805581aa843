/*
 * Activity that lists the PNG files in EditorConfig.cutDir, newest first, in a grid and passes the
 * chosen path to the screen selected by the launching intent's boolean extras. The list is rebuilt
 * on every onResume by an AsyncTask: onPreExecute shows a progress dialog, doInBackground fills
 * photoPaths and picks the column count, and onPostExecute sets up the RecyclerView, its adapter
 * and a scroll listener that pauses image requests during fast scrolls. A banner ad is loaded or
 * hidden depending on MainActivity's launch count and purchase flag, and an AdManager ad is shown
 * on create and on back when ready.
 */
package com.km.cutpaste.advanceedit;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dexati.adclient.AdManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.km.cutpaste.AppRequestManager;
import com.km.cutpaste.GlideUtils;
import com.km.cutpaste.MainActivity;
import com.km.cutpaste.blend.DoubleExposureScreen;
import com.km.cutpaste.cache.EditorConfig;
import com.km.cutpaste.cloneeffect.CloneEffectActivity;
import com.km.cutpaste.cut.CutPhotoViewerScreen;
import com.km.cutpaste.gallerywithflicker.utils.NetworkUtils;
import com.km.cutpaste.neoneffect.NeonEffectScreen;
import com.km.cutpaste.repeater.DuplicateMirrorActivity;
import com.km.cutpaste.utim.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class CutPhotoListViewerScreen extends AppCompatActivity {

    /**
     * Mode flags are read from intent extras in onCreate; showPhotos checks them in a fixed order,
     * so the first true one decides the target.
     */
    private boolean mirrorMode = false;
    private boolean blendMode = false;
    private boolean fromCrazart;
    /**
     * Replaced by a new list in doInBackground and read in onPostExecute, which runs after it on
     * the main thread.
     */
    private ArrayList<String> photoPaths = new ArrayList<>();
    private ProgressDialog progressDialog;
    /**
     * Vertical pixels per onScrolled callback above which image requests are paused.
     */
    private int scrollThreshold = 30;
    private RecyclerView recyclerView;
    /**
     * Set in doInBackground to 3 on tablets and 2 otherwise, but only when the cut directory
     * exists; otherwise the previous value, initially 2, stays.
     */
    private int spanCount = 2;
    private AppRequestManager imageLoader;

    static {
        // Runs once when the class loads, before any instance draws vector resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cutphotolistviewerscreen);
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        imageLoader = GlideUtils.with(this);
        mirrorMode = getIntent().getBooleanExtra("isMirror", false);
        blendMode = getIntent().getBooleanExtra("isBlend", false);
        fromCrazart= getIntent().getBooleanExtra("isFromCrazart", false);

        // The action bar title set just below is written to the same toolbar afterwards, so it is
        // the title that is shown.
        if (mirrorMode) {
            mToolbar.setTitle(getString(R.string.select_mirror));
        } else if (blendMode) {
            mToolbar.setTitle(getString(R.string.select_image_for_blend));
        } else {
            mToolbar.setTitle(getString(R.string.select_advanced_edit));
        }
        // A "title" extra overrides the default choose-photo title.
        String title = getIntent().getStringExtra("title");
        if(title!=null) {
            getSupportActionBar().setTitle(title);
        } else {
            getSupportActionBar().setTitle(R.string.msg_choosephoto);
        }
        AdView mAdView = findViewById(R.id.adView);
        // The banner loads only once the launch count reaches AdManager's frequency count and no
        // in-app purchase is recorded; otherwise the view is removed from layout.
        if (MainActivity.launchCount >= AdManager.ADMOB_FREQUENCY_COUNT
                && !MainActivity.isIapPurchased) {
            AdRequest mAdRequest = new AdRequest.Builder().build();
            mAdView.loadAd(mAdRequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd((Context) CutPhotoListViewerScreen.this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, including the first one after onCreate, so newly saved cuts
        // appear.
        loadPhotos();
    }

    @Override
    public void onBackPressed() {
        // The ad is shown before the normal back handling finishes the activity.
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd((Context) CutPhotoListViewerScreen.this);
        }
        super.onBackPressed();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow finishes this screen instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void loadPhotos() {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            private ProgressDialog taskDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog is stored both in the field and in taskDialog; the task dismisses its
                // own copy, so a later call that replaces the field does not change which dialog
                // this task closes.
                progressDialog = new ProgressDialog(CutPhotoListViewerScreen.this);
                progressDialog.setMessage(getString(R.string.label_loading));
                progressDialog.show();
                taskDialog = progressDialog;
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // A fresh list each run, so the adapter built in onPostExecute never shares a list
                // with an earlier adapter.
                photoPaths = new ArrayList<>();
                File file = new File(EditorConfig.cutDir);
                if (file.exists()) {
                    // The extension match is case-insensitive, so "A.PNG" is listed too.
                    File[] files = file.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            return filename.toLowerCase().endsWith(".png");
                        }
                    });
                    // listFiles returns null when the path is not a directory or cannot be read,
                    // which leaves the list empty.
                    if (files != null) {
                        // Newest first
                        Arrays.sort(files, new Comparator<File>() {
                            public int compare(File f1, File f2) {
                                // Comparing f2 against f1 puts the larger timestamp first; e.g.
                                // files modified at 200 and 100 sort as 200, 100.
                                return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
                            }
                        });


                        for (File file2 : files) {
                            photoPaths.add(file2.getAbsolutePath());
                        }
                    }
                    if (getResources().getBoolean(R.bool.isTablet)) {
                        spanCount = 3;
                    } else {
                        spanCount = 2;
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (taskDialog != null) {
                    taskDialog.dismiss();
                }
                // showPhotos relies on this field being set first.
                recyclerView = findViewById(R.id.list);
                recyclerView.setHasFixedSize(true);
                // Uses the same spanCount the adapter gets in showPhotos, so each requested image
                // size equals one column's width.
                recyclerView.setLayoutManager(new GridLayoutManager(CutPhotoListViewerScreen.this, spanCount));
                showPhotos(photoPaths);

                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        // Hold image loading while scrolling fast
                        if (Math.abs(dy) > scrollThreshold) {
                            // E.g. dy of 45 exceeds 30 and pauses loading; a later dy of 10
                            // resumes it.
                            imageLoader.pauseRequests();
                        } else {
                            refreshImages();
                        }
                    }

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        // Resumes on idle as well, in case the last onScrolled delta was above the
                        // threshold.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            refreshImages();
                        }
                    }
                });
            }
        };
        task.execute();
    }

    private void showPhotos(ArrayList<String> photoPaths) {
        if (photoPaths != null) {
            // A new adapter is built on each load, sized for the current column count.
            CutPhotoAdapter adapter = new CutPhotoAdapter(this, imageLoader, photoPaths, spanCount);
            recyclerView.setAdapter(adapter);

            adapter.setOnItemClickListener(new OnImageSelectedListener() {
                @Override
                public void onImageSelected(String imagePath) {
                    // Order decides precedence: mirror, blend, Crazart, clone effect, neon, and
                    // otherwise the cut viewer.
                    if (mirrorMode) {
                        Intent intent = new Intent(CutPhotoListViewerScreen.this, DuplicateMirrorActivity.class);
                        intent.putExtra("path", imagePath);
                        startActivity(intent);
                        // Mirror mode closes this list after starting the mirror screen; blend,
                        // clone, neon and the viewer leave it on the back stack.
                        finish();
                    } else if (blendMode) {
                        Intent intent = new Intent(CutPhotoListViewerScreen.this, DoubleExposureScreen.class);
                        intent.putExtra("imgPath", imagePath);
                        startActivity(intent);
                    }else if(fromCrazart){
                        // The path is returned to the caller as an activity result instead of
                        // starting a new screen.
                        Intent intent = new Intent();
                        intent.putExtra("imgPath",imagePath);
                        setResult(RESULT_OK,intent);
                        finish();
                    } else if(getIntent().getBooleanExtra("isFromCloneEffect", false)) {
                        Intent intent = new Intent(CutPhotoListViewerScreen.this,CloneEffectActivity.class);
                        intent.putExtra("imgPath", imagePath);
                        startActivity(intent);
                    } else if(getIntent().getBooleanExtra("isNeonEffect", false)){
                        Intent intent = new Intent(CutPhotoListViewerScreen.this,NeonEffectScreen.class);
                        intent.putExtra("imgPath", imagePath);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(CutPhotoListViewerScreen.this, CutPhotoViewerScreen.class);
                        intent.putExtra("imgPath", imagePath);
                        startActivity(intent);
                    }
                }
            });
        }
    }


    private void refreshImages() {
        // Requests resume only while NetworkUtils accepts this activity as a valid context.
        if (NetworkUtils.isValidContext(this)) {
            imageLoader.resumeRequests();
        }
    }
}
