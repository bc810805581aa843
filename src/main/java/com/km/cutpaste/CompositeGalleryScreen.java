/*
 * Presents a photo-picking screen that gathers candidate images from several sources and hands the
 * chosen one back to its caller. Intent extras carry a feature type and a call type. These strings
 * pick the toolbar title, which local folder and saved-path history feed the top grid, whether web
 * categories load, and where a choice goes. Two AsyncTasks scan disk and the MediaStore off the
 * main thread and fill shared list fields, which their onPostExecute turns into an adapter or
 * image views. Picks made in child screens come back through onActivityResult under request codes
 * 121 (web search and categories) and 200 (device gallery), are added to a preference-backed
 * history for face swap or backgrounds, and end in setResult plus finish.
 */
package com.km.cutpaste;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.dexati.adclient.AdManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.km.cutpaste.cache.EditorConfig;
import com.km.cutpaste.cut.CutPhotoViewerScreen;
import com.km.cutpaste.facecrop.a.FaceLoaderAdapter;
import com.km.cutpaste.facecrop.a.PopularAdapter;
import com.km.cutpaste.facecrop.a.RecentAdapter;
import com.km.cutpaste.gallerywithflicker.FlickerSearchActivity;
import com.km.cutpaste.gallerywithflicker.GalleryTabsPagerActivity;
import com.km.cutpaste.gallerywithflicker.UnsplashSearchActivity;
import com.km.cutpaste.gallerywithflicker.bean.Category;
import com.km.cutpaste.gallerywithflicker.bean.SearchImageItem;
import com.km.cutpaste.gallerywithflicker.fragment.PhotoSearchFragment;
import com.km.cutpaste.gallerywithflicker.listener.OnFaceSelectedListener;
import com.km.cutpaste.gallerywithflicker.utils.CollectionLoadTask;
import com.km.cutpaste.gallerywithflicker.utils.NetworkUtils2;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.AicutInfoLoader;
import com.km.cutpaste.utimity.ObjectFileStore;
import com.km.cutpaste.utimity.PreferenceHelper;
import com.km.userdata.UserData;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The screen ends in one of three ways: it returns a "path" string extra with RESULT_OK, it
 * returns a "popularFace" Category extra, or, for AI and manual cuts picked from the cut grid, it
 * starts CutPhotoViewerScreen and finishes without setting a result.
 */
public class CompositeGalleryScreen extends AppCompatActivity {
    /**
     * Kept only so onDestroy can cancel the task while it runs; the field is replaced each time
     * its load method runs.
     */
    private AsyncTask<Void, Void, Void> faceLoadTask;
    private AsyncTask<Void, Void, Void> recentLoadTask;
    private CollectionLoadTask galleryTask;
    private RecyclerView recentsView;
    private RecyclerView categoriesView;
    private LinearLayout galleryLayout;
    private LinearLayout categoryLayout;
    /**
     * Created in onCreate before initViews, because the category and popular-face adapters built
     * from initViews receive it.
     */
    private AppRequestManager imageLoader;
    /**
     * Set by the CollectionLoadTask callback; item clicks index into it by adapter position, so it
     * must stay the same list the RecentAdapter was built from.
     */
    private ArrayList<SearchImageItem> galleryImages;
    /**
     * Raw extra strings, possibly null, compared against enum names instead of being parsed into
     * the enums.
     */
    private String featureType, callType;
    /**
     * Rebuilt on a worker thread by loadFaceImages and read on the main thread only in that task's
     * onPostExecute.
     */
    private ArrayList<String> faceImagePaths;
    /**
     * Holds at most ten existing files, newest first by MediaStore DATE_ADDED.
     */
    private ArrayList<String> recentImagePaths;
    private TextView recentTitle;
    private boolean callFromSwap;
    static {
        // Lets AppCompat inflate vector drawables referenced from resources on older platform
        // versions; this runs once, when the class loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Callers pass one of these names as the "extra_feature_type" string. The match goes through
     * toString and equals, so "FACE_SWAP" selects face-swap behaviour, and any other text falls to
     * the default branches.
     */
    public enum FeatureType {
        AI_CUT, FACE_CUT, MANUAL_CUT, FACE_SWAP,
    }

    /**
     * Passed as "extra_call_type". Only BACKGROUND changes behaviour here: it enables the category
     * row, the background history and the unsplash search source.
     */
    public enum CallType {
        BACKGROUND, CROPPED
    }
    private ArrayList<Category> popularFaces;
    private RecyclerView popularFacesView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is inflated before initViews so that its findViewById lookups resolve.
        setContentView(R.layout.activity_composite_selection);
        imageLoader = GlideUtils.with(this);

        requestLaunchAd();
        initViews();
        super.onCreate(savedInstanceState);
        // An interstitial is shown on entry if one is available; the same check repeats on Up and
        // on Back.
        if(AdManager.isAdAvailable(getApplication())){
            AdManager.showAd((Context) this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Refreshes launch info in the background only when a network is up and either no cached
     * UserData file exists or the last AI-cut enable time is more than three days old. The
     * threshold is 1000*60*60*24*3 = 259,200,000 ms, which still fits in an int. The listener does
     * nothing with the loaded data here.
     */
    private void requestLaunchAd() {
        UserData ud = (UserData) ObjectFileStore.readSerializableExternal(this, ObjectFileStore.faceSwapFile);
        long timeDiff = System.currentTimeMillis() - PreferenceHelper.getLastAiCutEnableDate(this);
        if((ud == null || timeDiff > 1000 * 60 * 60 * 24 * 3) && NetworkUtils2.isNetworkAvailable(this)){
            new AicutInfoLoader(this, new AicutInfoLoader.AicutInfoListener() {
                @Override
                public void onInfoLoaded(UserData userData) {

                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://launch.example/adserver/api/2/cutpastephotoslaunch");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up finishes without setting a result, so the caller sees RESULT_CANCELED unless
                // a result was set earlier.
                finish();
                if(AdManager.isAdAvailable(getApplication())){
                    AdManager.showAd((Context) this);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        // Extras are read first because the title, the grid source, both loaders and every
        // selection path below depend on them.
        callType = getIntent().getStringExtra("extra_call_type");
        featureType = getIntent().getStringExtra("extra_feature_type");
        callFromSwap = getIntent().getBooleanExtra("extra_call_from_swap", false);

        Toolbar toolbar = findViewById(R.id.actionbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        if(featureType != null && featureType.equals(FeatureType.AI_CUT.toString())){
            getSupportActionBar().setTitle(getResources().getString(R.string.txt_image_selection_title));
        }else {
            getSupportActionBar().setTitle(getResources().getString(R.string.choose_photo_title));
        }

        recentsView = findViewById(R.id.recycler_view_recents);
        categoriesView = findViewById(R.id.recycler_view_categories);
        galleryLayout = findViewById(R.id.layout_gallery_view);
        categoryLayout = findViewById(R.id.layout_category);
        popularFacesView = findViewById(R.id.recycler_view_popular_faces);
        recentTitle = findViewById(R.id.txt_title_recent);

        // The grid title depends on the feature type. For FACE_SWAP the popular-face row is also
        // revealed, but only when the stored list exists and is non-empty.
        if (featureType != null && featureType.equals(FeatureType.AI_CUT.toString())) {
            recentTitle.setText(getResources().getString(R.string.txt_cut_faces));
        } else if (featureType != null && featureType.equals(FeatureType.FACE_CUT.toString())) {
            recentTitle.setText(getResources().getString(R.string.txt_recent_faces));
        } else if (featureType != null && featureType.equals(FeatureType.FACE_SWAP.toString())) {
            UserData popularFaceList = (UserData) ObjectFileStore.readSerializableExternal(this, ObjectFileStore.popularFaceInfoFile);
            if(popularFaceList != null && popularFaceList.getPopularFaceList() != null) {
                if(popularFaceList.getPopularFaceList().size() > 0){
                    findViewById(R.id.layout_popular_face).setVisibility(View.VISIBLE);
                }
            }
            recentTitle.setText(getResources().getString(R.string.txt_recent_faces));
        }else {
            recentTitle.setText(getResources().getString(R.string.txt_recent_photos));
        }

        galleryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGalleryPicker();
            }
        });
        // Both the keyboard search action and the search icon call launchSearch with the same
        // field. Other editor actions return false, so their default handling still runs.
        final EditText searchEdit = findViewById(R.id.edittext_search);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    launchSearch(searchEdit);
                    return true;
                }
                return false;
            }
        });
        ImageView search = findViewById(R.id.imageview_search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchSearch(searchEdit);
            }
        });

        // A three-column grid holds saved or cut images, while the category and popular rows
        // scroll horizontally.
        GridLayoutManager recentManager = new GridLayoutManager(this, 3);
        recentsView.setLayoutManager(recentManager);
        LinearLayoutManager manager = new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false);
        categoriesView.setLayoutManager(manager);
        LinearLayoutManager popularManager = new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false);
        popularFacesView.setLayoutManager(popularManager);

        // The face and recent loads start in parallel on the thread pool and may finish in either
        // order; each writes only its own field and views.
        loadFaceImages();

        loadRecentImages();
        // Web categories load only for background picks; other callers never see the category row.
        if (callType != null && callType.equals(CallType.BACKGROUND.toString())) {
            loadGalleryImages();
            categoryLayout.setVisibility(View.VISIBLE);
        }else{
            categoryLayout.setVisibility(View.GONE);
        }
        loadPopularFaces();
        // A failure while choosing between ad and privacy text is logged and reported but does not
        // stop the screen from opening.
        try{
            showPrivacyOrAd();
        }catch(Throwable t){
            Log.v("KM", "Error deciding to show ad", t);
            Crashlytics.logException(t);
        }
    }

    private void showPrivacyOrAd() {
        Log.v("KM", "Launch Number :"+ MainActivity.launchCount+", Pro? :"+MainActivity.isIapPurchased);
        TextView privacyText = findViewById(R.id.txt_gallery_privacy);
        AdView adView = findViewById(R.id.adView);
        // The banner goes to users past the ad launch threshold who have not bought the upgrade,
        // and it is pinned to the parent's bottom before loading. Otherwise the banner is hidden,
        // and for AI cut or face swap on early launches a tappable privacy notice is shown
        // instead.
        if (MainActivity.launchCount >= AdManager.minLaunchesForAds && !MainActivity.isIapPurchased) {
            privacyText.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            AdRequest adRequest = adRequestBuilder.build();
            adView.loadAd(adRequest);

        } else {
            adView.setVisibility(View.GONE);
            // endsWith also accepts the exact names. Inside this else branch the launch test fails
            // only for purchasers already past the threshold, so they get neither banner nor
            // notice.
            if (featureType != null && (featureType.endsWith(FeatureType.AI_CUT.toString()) || featureType.endsWith(FeatureType.FACE_SWAP.toString())) && MainActivity.launchCount < AdManager.minLaunchesForAds) {
                String privacyPolicyHtml = getString(R.string.txt_gallery_privacy);
                // Html.fromHtml with a mode flag needs API 24; older devices use the
                // single-argument form.
                if(Build.VERSION.SDK_INT>=24){
                    privacyText.setText(Html.fromHtml(privacyPolicyHtml, Html.FROM_HTML_MODE_LEGACY));
                }else{
                    privacyText.setText(Html.fromHtml(privacyPolicyHtml));
                }
                privacyText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the privacy URL from string resources in whatever app handles
                        // ACTION_VIEW.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(getString(R.string.privacy_url)));
                        startActivity(intent);
                    }
                });
                privacyText.setVisibility(View.VISIBLE);
            } else {
                privacyText.setVisibility(View.GONE);
            }
        }
    }

    private void launchSearch(EditText editText) {

        // Background picks always search the unsplash ImageSource, while other picks use the
        // source stored in PreferenceHelper. Both use request code 121, so the chosen photo
        // returns together with its "licence" extra.
        if (callType != null && callType.equals(CallType.BACKGROUND.toString())) {
            Intent intent = new Intent(this, FlickerSearchActivity.class);
            intent.putExtra(FlickerSearchActivity.EXTRA_SEARCH_TYPE, PhotoSearchFragment.ImageSource.unsplash.toString());
            intent.putExtra(FlickerSearchActivity.EXTRA_QUERY, editText.getText().toString());
            startActivityForResult(intent, 121);
        }else{
            Intent intent = new Intent(this, FlickerSearchActivity.class);
            intent.putExtra(FlickerSearchActivity.EXTRA_SEARCH_TYPE, PreferenceHelper.getPeopleSearch(this));
            intent.putExtra(FlickerSearchActivity.EXTRA_QUERY, editText.getText().toString());
            startActivityForResult(intent, 121);
        }
    }

    public void loadGalleryImages() {
        // With no network nothing loads, and the category row stays visible but empty.
        if (NetworkUtils2.isNetworkAvailable(this)) {
            galleryTask = new CollectionLoadTask(this, new CollectionLoadTask.CollectionsCallback() {
                @Override
                public void onCollectionsLoaded(ArrayList<SearchImageItem> items) {
                    // Each callback replaces the list and builds a fresh adapter from it.
                    galleryImages = items;
                    showGalleryImages();
                }
            });
            galleryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void loadFaceImages(){
        faceLoadTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // The list is created here on the worker thread, so the main thread must not read
                // it before onPostExecute.
                faceImagePaths = new ArrayList<String>();
                File directory = null;
                // Branch order decides the folder. FACE_CUT, AI_CUT and MANUAL_CUT are tested
                // before callType, so the BACKGROUND history is used only when none of them match,
                // and FACE_SWAP is reached only when callType is not BACKGROUND.
                if (featureType != null && FeatureType.FACE_CUT.toString().equals(featureType)) {
                    directory = new File(EditorConfig.cutFaceDir);
                } else if (featureType != null && FeatureType.AI_CUT.toString().equals(featureType)) {
                    directory = new File(EditorConfig.cutDir);
                } else if (featureType != null && FeatureType.MANUAL_CUT.toString().equals(featureType)) {
                    directory = new File(EditorConfig.cutDir);
                } else if (callType != null && CallType.BACKGROUND.toString().equals(callType)){
                    directory = new File(EditorConfig.backgroundDir);
                    // Saved history comes first, in most-recently-saved order because saves
                    // prepend. Entries whose file is gone or that are already listed are skipped.
                    String[] paths = getBackgroundPaths();
                    if(paths != null){
                        List<String> backgroundPaths = Arrays.asList(paths);
                        for(String path : backgroundPaths){
                            if(!faceImagePaths.contains(path)){
                                File pathFile = new File(path);
                                if(pathFile.exists())faceImagePaths.add(path);
                            }

                        }
                    }
                }else if (featureType != null && FeatureType.FACE_SWAP.toString().equals(featureType)){
                    directory = new File(EditorConfig.faceSearchDir);
                    // Face-swap history is merged the same way, ahead of the search folder's
                    // files.
                    String[] paths = getFaceSwapPaths();
                    if(paths != null){
                        List<String> backgroundPaths = Arrays.asList(paths);
                        for(String path : backgroundPaths){
                            if(!faceImagePaths.contains(path)){
                                File pathFile = new File(path);
                                if(pathFile.exists())faceImagePaths.add(path);
                            }

                        }
                    }
                }


                // Folder images ending in png, jpeg or jpg in any letter case are appended after
                // the history, skipping paths already listed.
                if(directory != null && directory.exists()) {
                    File[] list = directory.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            return name.toLowerCase().endsWith(".png") || name.toLowerCase().endsWith(".jpeg")
                                    || name.toLowerCase().endsWith(".jpg");

                        }
                    });

                    // newest files first
                    Arrays.sort(list, new Comparator()
                    {
                        public int compare(Object o1, Object o2) {

                            File f1 = (File) o1;
                            File f2 = (File) o2;

                            return compareLastModified(f1, f2);
                        }
                        public int compareLastModified(File f1, File f2){
                            // With f1 modified at 100 and f2 at 200, this returns
                            // 200.compareTo(100) = 1, so f1 sorts after f2.
                            return Long.valueOf(f2.lastModified()).compareTo(Long.valueOf(f1.lastModified()));
                        }

                    });

                    for (File currentFile : list) {
                        if(!faceImagePaths.contains(currentFile.getAbsolutePath()))faceImagePaths.add(currentFile.getAbsolutePath());
                    }

                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the main thread; an empty list leaves the grid without an adapter.
                showFaceImages();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("StaticFieldLeak")
    private void loadRecentImages() {
        recentLoadTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                // Created on the main thread before the worker starts, so the worker always has a
                // list to fill.
                recentImagePaths = new ArrayList<>();
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                String[] projection = new String[]{
                        MediaStore.Images.ImageColumns.DATA,
                        MediaStore.Images.ImageColumns._ID
                };
                // DATE_ADDED DESC puts the newest images first.
                String sortOrder = MediaStore.Images.ImageColumns.DATE_ADDED + " DESC";
                // DATA is the file-path column and the only one read, as column 0. A null cursor
                // leaves the list empty.
                Cursor cursorImages = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection, null, null, sortOrder);
                if(cursorImages != null){
                    cursorImages.moveToFirst();
                    int imgCount = 0;
                    // Rows are read until ten existing files are collected or the rows run out,
                    // and rows whose file is missing are skipped. For example, with 15 rows where
                    // rows 3 and 7 no longer exist on disk, the loop reads 12 rows and stops.
                    while(imgCount < cursorImages.getCount()){
                        String absolutePathofImage = cursorImages.getString(0);
                        if(new File(absolutePathofImage).exists()){
                            recentImagePaths.add(absolutePathofImage);
                        }
                        if(recentImagePaths.size() >= 10)break;
                        cursorImages.moveToNext();
                        imgCount++;
                    }
                    cursorImages.close();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                showRecentImages();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showFaceImages(){
        // Tapping a tile goes through returnSelection, which treats cut features differently from
        // plain picks.
        if (faceImagePaths != null && faceImagePaths.size() > 0) {
            FaceLoaderAdapter faceLoaderAdapter = new FaceLoaderAdapter(faceImagePaths, this);
            recentsView.setAdapter(faceLoaderAdapter);
            faceLoaderAdapter.setListener(new FaceLoaderAdapter.OnPathSelectedListener() {
                @Override
                public void onSelected(int position, String path) {
                    returnSelection(path);
                }
            });
        }
    }

    private void returnSelection(String path){
        // AI and manual cut picks open the cut viewer and close this screen without a result;
        // every other feature returns the path to the caller.
        if (featureType != null && (featureType.equals(FeatureType.AI_CUT.toString()) || featureType.equals(FeatureType.MANUAL_CUT.toString()))) {
            Intent intent = new Intent(this, CutPhotoViewerScreen.class);
            intent.putExtra("imgPath", path);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra("path", path);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void showRecentImages(){
        if (recentImagePaths != null && recentImagePaths.size() > 0) {
            AppCompatImageView[] imageViews = createRecentImageViews();
            // Fills at most the ten fixed image views, and a shorter list leaves the rest blank.
            // Recent tiles always return the path directly, even for cut features.
            for(int pos = 0; pos < recentImagePaths.size() && pos < imageViews.length; pos++){
                String path = recentImagePaths.get(pos);
                final String imagePath = path;
                // Glide is given the application context, so the load is not tied to this
                // activity's lifecycle.
                Glide.with(getApplicationContext()).load(path).apply(new RequestOptions().centerInside()).into(imageViews[pos]);
                imageViews[pos].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishWithPath(imagePath);
                    }
                });
            }
        }
    }

    private AppCompatImageView[] createRecentImageViews() {
        // The array size matches the ten-path cap in loadRecentImages, and the ids map in order to
        // slots 0 to 9.
        AppCompatImageView[] imageViews = new AppCompatImageView[10];
        imageViews[0] = findViewById(R.id.iv_recent_gallery_1);
        imageViews[1] = findViewById(R.id.iv_recent_gallery_2);
        imageViews[2] = findViewById(R.id.iv_recent_gallery_3);
        imageViews[3] = findViewById(R.id.iv_recent_gallery_4);
        imageViews[4] = findViewById(R.id.iv_recent_gallery_5);
        imageViews[5] = findViewById(R.id.iv_recent_gallery_6);
        imageViews[6] = findViewById(R.id.iv_recent_gallery_7);
        imageViews[7] = findViewById(R.id.iv_recent_gallery_8);
        imageViews[8] = findViewById(R.id.iv_recent_gallery_9);
        imageViews[9] = findViewById(R.id.iv_recent_gallery_10);
        return imageViews;
    }

    private void showGalleryImages() {
        if (galleryImages != null && galleryImages.size() > 0) {
            RecentAdapter recentAdapter = new RecentAdapter(this, galleryImages, imageLoader);
            categoriesView.setAdapter(recentAdapter);
            recentAdapter.setListener(new RecentAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, String path) {
                    Intent intent = new Intent(CompositeGalleryScreen.this, UnsplashSearchActivity.class);
                    // The tapped item goes to UnsplashSearchActivity as a Serializable, and its
                    // result also comes back under code 121.
                    intent.putExtra("data", (Serializable) galleryImages.get(position));
                    startActivityForResult(intent, 121);
                }
            });
        }
    }

    private void openGalleryPicker() {
        // Every launch here uses request code 200. AI cut asks for AI cut mode; face cut, face
        // swap and manual cut ask for cutting without it; background picks turn cutting off and
        // use the paste title.
        if (featureType != null && featureType.equals(FeatureType.AI_CUT.toString())) {
            Intent intent = new Intent(this, GalleryTabsPagerActivity.class);
            intent.putExtra("isCutSelected", true);
            intent.putExtra("isAiCutSelected", true);
            intent.putExtra("title", getString(R.string.title_choose_photo_to_cut));
            startActivityForResult(intent, 200);
        }
        if (featureType != null && (featureType.equals(FeatureType.FACE_CUT.toString()) || featureType.equals(FeatureType.FACE_SWAP.toString()))) {
            Intent intent = new Intent(this, GalleryTabsPagerActivity.class);
            intent.putExtra("isCutSelected", true);
            intent.putExtra("isAiCutSelected", false);
            intent.putExtra("title", getString(R.string.title_choose_photo_to_cut));
            startActivityForResult(intent, 200);
        }
        if (featureType != null && featureType.equals(FeatureType.MANUAL_CUT.toString())) {
            Intent intent = new Intent(this, GalleryTabsPagerActivity.class);
            intent.putExtra("isCutSelected", true);
            intent.putExtra("isAiCutSelected", false);
            intent.putExtra("title", getString(R.string.title_choose_photo_to_cut));
            startActivityForResult(intent, 200);
        }
        if (callType != null && callType.equals(CallType.BACKGROUND.toString())) {
            Intent intent = new Intent(this, GalleryTabsPagerActivity.class);
            intent.putExtra("isCutSelected", false);
            intent.putExtra("title", getString(R.string.paste_title));
            startActivityForResult(intent, 200);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child results are ignored, and this screen stays open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 121:
                    try {
                        if (data != null) {
                            String path = data.getStringExtra("path");
                            // A face-swap pick is recorded in the face history, otherwise a
                            // background pick goes into the background history; other features
                            // record nothing.
                            if(featureType != null && featureType.equals(FeatureType.FACE_SWAP.toString())){
                                saveFaceSwapPath(path);
                            }else if (callType != null && CallType.BACKGROUND.toString().equals(callType)){
                                saveBackgroundPath(path);
                            }

                            // A web photo's licence link goes back with it; the callers read
                            // "licence" for their licence icon.
                            Intent result = new Intent();
                            result.putExtra("path", path);
                            result.putExtra("licence", data.getStringExtra("licence"));
                            setResult(RESULT_OK, result);
                            finish();
                        } else {
                            // Reached only when a child returns RESULT_OK without data; this
                            // screen stays open.
                            setResult(RESULT_CANCELED);
                        }
                    } catch (Exception e) {
                        // Errors are logged and reported, and this screen then stays open.
                        Log.v("KM", "onActivityResult", e);
                        Crashlytics.logException(e);
                    }
                    break;
                case 200:
                    try {
                        if (data != null) {
                            String path = data.getStringExtra("path");
                            if(featureType != null && featureType.equals(FeatureType.FACE_SWAP.toString())){
                                saveFaceSwapPath(path);
                            }else if (callType != null && CallType.BACKGROUND.toString().equals(callType)){
                                saveBackgroundPath(path);
                            }

                            // Gallery picks return only the path, with no licence extra.
                            finishWithPath(path);
                        } else {
                            setResult(RESULT_CANCELED);
                        }
                    } catch (Exception e) {
                        Log.v("KM", "onActivityResult", e);
                        Crashlytics.logException(e);
                    }
                    break;
            }
        }
    }

    /**
     * Shared exit for plain picks: it sets RESULT_OK with a "path" extra and closes the screen.
     */
    private void finishWithPath(String path){
        Intent intent = new Intent();
        intent.putExtra("path", path);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Returns null rather than an empty array when nothing is stored, and the face loader checks
     * for that.
     */
    private String[] getFaceSwapPaths() {
        String prevPath = PreferenceHelper.getFaceSwapPaths(this);
        if(!TextUtils.isEmpty(prevPath)){
            // Entries are joined with "#@", so "a#@b" splits into a and b.
            return prevPath.split("#@");
        }
        return null;
    }

    private String[] getBackgroundPaths() {
        String prevPath = PreferenceHelper.getBackgroundPaths(this);
        if(!TextUtils.isEmpty(prevPath)){
            // Background history uses "!!##" as its separator.
            return prevPath.split("!!##");
        }
        return null;
    }

    private void saveFaceSwapPath(String path){
        String prevPath = PreferenceHelper.getFaceSwapPaths(this);
        if(!TextUtils.isEmpty(prevPath)){
            String[] prevPaths = prevPath.split("#@");
            if(prevPaths == null){
                PreferenceHelper.setFaceSwapPaths(this, path);
            }else{
                if(prevPaths != null){
                    PreferenceHelper.setFaceSwapPaths(this, path+"#@"+PreferenceHelper.getFaceSwapPaths(this));
                }
            }
        }else{
            PreferenceHelper.setFaceSwapPaths(this, path);
        }
    }
    /**
     * Same prepend scheme for backgrounds: with "a!!##b" stored, saving c stores "c!!##a!!##b".
     */
    private void saveBackgroundPath(String path){
        String prevPath = PreferenceHelper.getBackgroundPaths(this);
        if(!TextUtils.isEmpty(prevPath)){
            String[] prevPaths = prevPath.split("!!##");
            if(prevPaths == null){
                PreferenceHelper.setBackgroundPaths(this, path);
            }else{
                if(prevPaths != null){
                    PreferenceHelper.setBackgroundPaths(this, path+"!!##"+PreferenceHelper.getBackgroundPaths(this));
                }
            }
        }else{
            PreferenceHelper.setBackgroundPaths(this, path);
        }
    }

    @Override
    public void onBackPressed() {
        // The ad is shown before the default back handling closes the screen.
        if(AdManager.isAdAvailable(getApplication())){
            AdManager.showAd((Context) this);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Only tasks that are still running are cancelled. Cancelling stops their onPostExecute,
        // so they do not touch views of the destroyed activity; finished tasks are left alone.
        if (galleryTask != null && galleryTask.getStatus() == AsyncTask.Status.RUNNING) {
            galleryTask.cancel(true);
            galleryTask = null;
        }
        if (faceLoadTask != null && faceLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
            faceLoadTask.cancel(true);
            faceLoadTask = null;
        }
        if (recentLoadTask != null && recentLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
            recentLoadTask.cancel(true);
            recentLoadTask = null;
        }
        super.onDestroy();
    }

    public void loadPopularFaces() {
        // Reads the same file that initViews checked. The adapter is built whenever the file holds
        // any list, but the row was made visible only for face swap with a non-empty list.
        UserData popularFaceList = (UserData) ObjectFileStore.readSerializableExternal(this, ObjectFileStore.popularFaceInfoFile);
        if(popularFaceList != null){
            popularFaces = popularFaceList.getPopularFaceList();
            showPopularFaces();
        }
    }

    private void showPopularFaces() {
        if(popularFaces != null) {
            PopularAdapter popularAdapter = new PopularAdapter(this, imageLoader, popularFaces);
            popularFacesView.setAdapter(popularAdapter);
            popularAdapter.setListener(new OnFaceSelectedListener() {
                @Override
                public void onFaceSelected(Category face) {
                    // A popular face goes back as a Category under "popularFace" instead of a
                    // path, so callers must look for both extras.
                    Intent data = new Intent();
                    data.putExtra("popularFace", face);
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
        }
    }
}
