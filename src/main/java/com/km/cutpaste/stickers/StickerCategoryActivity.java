/*
 * Shows a grid of sticker categories, reusing the list cached in EditorConfig.stickerCategories
 * when it is non-empty and otherwise downloading an index JSON through StickerJsonLoader, which
 * reports back through onCategoriesParsed, onOffline or onLoadFailed. Tapping a category opens
 * StickerSelectionActivity with request code 1001. When that screen returns a "StickerpathList",
 * the list is passed on as this activity's own result and the activity finishes. With no
 * connection a centred long toast is shown and the activity closes, and leaving through the back
 * handler or up arrow may first show an ad.
 */
package com.km.cutpaste.stickers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.crashlytics.android.Crashlytics;
import com.dexati.adclient.AdManager;
import com.km.cutpaste.AppRequestManager;
import com.km.cutpaste.GlideUtils;
import com.km.cutpaste.cache.EditorConfig;
import com.km.cutpaste.utim.R;

import java.util.ArrayList;

public class StickerCategoryActivity extends AppCompatActivity implements StickerJsonLoader.StickerLoadListener {
    static {
        // Runs once when the class loads, so vector drawables referenced from resources work in
        // every layout this activity inflates.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    private StickerJsonLoader jsonLoader;
    private Toast toast;
    private AppRequestManager imageLoader;
    private static final String TAG = "StickerCategoryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_category);

        // Initializing toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The toast must exist before loadStickers runs, because that call may show it at once
        // when offline.
        toast = createNetworkToast();
        jsonLoader = new StickerJsonLoader();
        loadStickers();


        // Show an ad if eligible
        if (AdManager.shouldShowAd(getApplication())) {
            AdManager.showAd(this);
        }


    }

    public void onBackPressed(View view) {
        if (AdManager.shouldShowAd(getApplication())) {
            AdManager.showAd(this);
        }
        finish();
    }

    private void loadStickers() {
        // A non-empty cached list is reused without any network access; a null or empty list falls
        // through to the connectivity check.
        if (EditorConfig.stickerCategories != null && EditorConfig.stickerCategories.size() > 0) {
            showStickerGrid();
        }else if(!isNetworkAvailable()){
            toast.show();
            finish();
        } else {
            String url = "https://cdn3.example/stickers/v1/start1.json";
            // The callbacks arrive on this activity as the listener, so the grid is built later in
            // onCategoriesParsed rather than here.
            jsonLoader.downloadJson(this, this, "Index", url);
        }
    }

    /**
     * The toast is only built here and shown later, hence the lint suppression.
     */
    @SuppressLint("ShowToast")
    private Toast createNetworkToast() {
        Toast toast = Toast.makeText(this, getString(R.string.check_ntwrk),
                Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, which counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    @Override
    protected void onStop() {
        // Cancels any toast still showing so it does not stay on screen after the activity stops.
        toast.cancel();
        super.onStop();
    }


    @Override  public void onCategoriesParsed(ArrayList<StickerCategory> categories) {
        // Storing the list in the shared static field lets later launches skip the download, and
        // showStickerGrid reads it from there.
        EditorConfig.stickerCategories = categories;
        showStickerGrid();
    }

    /**
     * Only the category index is requested here, so per-category sticker results are ignored.
     */
    @Override public void onStickersParsed(String mCategoryName, ArrayList<StickerItem> stickers) {
        //nothing
    }

    @Override public void onOffline() {
        // The activity closes only if the device is also offline now; otherwise it stays open with
        // no grid.
        if(!isNetworkAvailable()){
            toast.show();
            finish();
        }
    }

    @Override public void onLoadFailed() {
        // Same rule as onOffline: a failure while connected leaves the activity open.
        if(!isNetworkAvailable()){
            toast.show();
            finish();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the up arrow enabled in onCreate.
        if (item.getItemId() == android.R.id.home) {
            if (AdManager.shouldShowAd(getApplication())) {
                AdManager.showAd(this);
            }
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showStickerGrid() {
        GridView gridViewStickerCategories = findViewById(R.id.gridStickersCategory);
        StickerAdapter stickerAdapter = new StickerAdapter(StickerCategoryActivity.this, EditorConfig.stickerCategories);
        gridViewStickerCategories.setAdapter(stickerAdapter);
        gridViewStickerCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes the same static list the adapter was given, so rows and
                // entries line up while that list is unchanged.
                String categoryName = EditorConfig.stickerCategories.get(position).getName();
                // Base path and file name are joined directly, e.g. "cat/" and "list.json" give
                // "cat/list.json", so the base path must end with its separator.
                String jsonPath = EditorConfig.stickerCategories.get(position).getBasePath() + EditorConfig.stickerCategories.get(position).getJsonFileName();
                Intent intent = new Intent(StickerCategoryActivity.this, StickerSelectionActivity.class);

                intent.putExtra("filename", categoryName);
                intent.putExtra("jsonPath", jsonPath);
                startActivityForResult(intent, 1001);
            }
        });
        // The adapter's getView reads this loader, so it must be set before the grid lays out its
        // rows.
        imageLoader = GlideUtils.with(this);

    }


    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Cancelled results and other request codes are ignored, and the activity stays open.
            if (resultCode == RESULT_OK && requestCode == 1001) {
                 ArrayList<String> stickerPathList = data.getStringArrayListExtra("StickerpathList");
                if (stickerPathList != null ){
                    Intent intent = new Intent();

                    intent.putExtra("StickerpathList", stickerPathList);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // A result without the list shows the network toast and closes without setting
                    // a result.
                    toast.show();
                    finish();
                }

            }

        } catch (Exception ex) {
            // Failures here, such as a null data intent, are logged locally and to Crashlytics
            // instead of crashing the activity.
            Log.v(TAG, "onActivityResult Error", ex);
            Crashlytics.logException(ex);
        }
    }

    /**
     * Non-static inner class so getView can use the activity's imageLoader.
     */
    public class StickerAdapter extends BaseAdapter {
        Context context;
        ArrayList<StickerCategory> categories;
        LayoutInflater inflater;
        public StickerAdapter(Context context, ArrayList<StickerCategory> categories) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            this.categories = new ArrayList<>();
            // The list is kept by reference, replacing the empty list made just above, so the
            // adapter shares the same object as EditorConfig.
            this.categories = categories;
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns no item; clicks look entries up by position in
            // EditorConfig.stickerCategories instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows are reused, and a new row is inflated only when none is supplied.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adaptersticker_row_category_item, null);
            }

            AppCompatImageView imageView = convertView.findViewById(R.id.imageView1);
            TextView textView = convertView.findViewById(R.id.textviewStickername);
            textView.setText(categories.get(position).getName());
            // The icon URL is base path plus icon file name, and the placeholder shows until Glide
            // finishes loading it.
            imageLoader.load(categories.get(position).getBasePath() + categories.get(position).getIconFileName())
                    .placeholder(R.drawable.ic_loader_01)
                    .into(imageView);

            return convertView;
        }
    }
}
