/*
 * Shows a three-column grid of background thumbnails for one category and hands a chosen
 * background to the parent fragment. The category map comes from the "currentItem" argument, and
 * the "index" argument picks which category's first image set is shown. A tap either asks the
 * parent to request premium or, with an active reward and a network, downloads the full image on a
 * background task. That task writes the image to a JPEG file and passes the file path to the
 * parent. Thumbnail loading pauses during fast vertical scrolls and resumes when scrolling slows
 * or stops, but only while online.
 */
package com.km.cutpaste.gallerywithflicker.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.km.cutpaste.AppRequestManager;
import com.km.cutpaste.GlideUtils;
import com.km.cutpaste.gallerywithflicker.adapter.PhotoAdapter;
import com.km.cutpaste.gallerywithflicker.bean.BackgroundImage;
import com.km.cutpaste.gallerywithflicker.bean.TopBackground;
import com.km.cutpaste.gallerywithflicker.listener.OnBackgroundClickListener;
import com.km.cutpaste.gallerywithflicker.utils.NetworkUtils;
import com.km.cutpaste.gallerywithflicker.utils.ProgressDialogHelper;
import com.km.cutpaste.utim.R;
import com.km.inapppurchase.InAppPurchaseHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

public class BackgroundCategoryFragment extends Fragment {

    private static final String TAG = "d";
    /**
     * Pixels of vertical movement in one scroll callback above which thumbnail requests are
     * paused.
     */
    private int scrollThreshold = 30;
    private RecyclerView recyclerView;
    private Context context;
    /**
     * Set in onAttach by casting the parent fragment, so a parent that does not implement
     * BackgroundSelectionListener makes onAttach throw ClassCastException.
     */
    private BackgroundSelectionListener listener;
    private AppRequestManager requestManager;
    /**
     * Maps a category name to its image sets; selectCategory only ever reads the first set of a
     * category.
     */
    private HashMap<String, ArrayList<TopBackground>> topBackgrounds;
    private String baseUrl;
    /**
     * baseUrl and items are filled by selectCategory and stay null when the category has no
     * non-empty list, in which case setupList installs no adapter.
     */
    private ArrayList<BackgroundImage> items;
    private String category;

    public static BackgroundCategoryFragment newInstance() {
        return new BackgroundCategoryFragment();
    }

    @Override
    public void onAttach(Context context) {
        this.context = context;
        // the hosting pager fragment receives the selected background
        this.listener = (BackgroundSelectionListener) getParentFragment();
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestManager = GlideUtils.with(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.__gallery_fragment_background_category, container, false);
        // getArguments() must be non-null here, because both the map and the index are read from
        // it without a check.
        topBackgrounds = (HashMap<String, ArrayList<TopBackground>>) getArguments().getSerializable("currentItem");
        int index = getArguments().getInt("index");
        // Index 0 to 3 selects the map key, so these strings must match the keys in the category
        // map exactly; any other index leaves category null.
        switch (index) {
            case 0:
                category = "Forest";
                break;
            case 1:
                category = "Nature";
                break;
            case 2:
                category = "Tajmahal";
                break;
            case 3:
                category = "Waterfall";
                break;
        }

        // With a null or empty map the inflated view is returned with no adapter and no scroll
        // listener.
        if (topBackgrounds != null && topBackgrounds.size() > 0) {
            selectCategory();
            recyclerView = view.findViewById(R.id.list);
            recyclerView.setHasFixedSize(true);
            if (recyclerView != null) {
                final Context context = view.getContext();
                GridLayoutManager manager = new GridLayoutManager(context, 3);
                recyclerView.setLayoutManager(manager);
                setupList(baseUrl, items);
            }

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Example: dy of 45 exceeds 30 and pauses requests; dy of 10 tries to resume
                    // them.
                    if (Math.abs(dy) > scrollThreshold) {
                        requestManager.pauseRequests();
                    } else {
                        resumeImageRequests();
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    switch (newState) {
                        // Resuming when scrolling goes idle lets thumbnails load after a fling,
                        // even if the last onScrolled pause came from a large dy.
                        case RecyclerView.SCROLL_STATE_IDLE:
                            resumeImageRequests();
                            break;
                    }
                }
            });
        }

        return view;
    }

    private void setupList(final String baseUrl, ArrayList<BackgroundImage> items) {
        if (items != null) {
            final PhotoAdapter adapter = new PhotoAdapter(getContext(), requestManager, baseUrl, items, 3);
            recyclerView.setAdapter(adapter);
            adapter.setClickListener(new OnBackgroundClickListener() {
                @Override
                public void onBackgroundClick(BackgroundImage photo) {
                    // Without an active reward nothing is downloaded; the parent gets a null path
                    // with requestPremium set to true.
                    if (!InAppPurchaseHelper.isRewardActive(context)) {
                        listener.onBackgroundSelected(null, null, true);
                        return;
                    }
                    if (isNetworkAvailable())
                        downloadBackground(BackgroundCategoryFragment.this.baseUrl + photo.image);
                    else
                        Toast.makeText(context, getString(R.string.__gallery_msg_check_internet_connection), Toast.LENGTH_SHORT).show();

                }
            });
        }
    }

    private void selectCategory() {
        ArrayList<TopBackground> arrayList = topBackgrounds.get(category);
        if (arrayList != null) {
            if (arrayList.size() > 0) {
                baseUrl = arrayList.get(0).baseUrl;
                items = arrayList.get(0).images;
            }
        }
    }

    /**
     * Reports true only when an active network exists and is connected; with no active network
     * getActiveNetworkInfo returns null, and this returns false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * The progress dialog is created in onPreExecute on the UI thread. doInBackground blocks on
     * the bitmap load and writes the file. onPostExecute, through onImageSaved, dismisses the
     * dialog and reports the outcome.
     */
    protected void downloadBackground(final String url) {
        new AsyncTask<Object, Integer, String>() {

            ProgressDialogHelper progressDialog;

            @Override
            protected String doInBackground(Object... params) {
                // Every download goes to the same file path, so each new download overwrites the
                // previous file.
                String fullPath = Environment.getExternalStorageDirectory().toString() + "/fbsource.jpg";
                Bitmap bmp = null;
                try {
                    bmp = (Bitmap) GlideUtils.with(getContext()).asBitmap().load(url).submit().get();
                    File file = new File(fullPath);
                    file.getParentFile().mkdirs();

                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        // Saved as JPEG at quality 90; the try-with-resources block closes the
                        // stream even when compress fails.
                        bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    }

                } catch (InterruptedException | ExecutionException | IOException e) {
                    Log.v(TAG, "Loading failed", e);
                    Crashlytics.logException(e);
                    // A null result tells onImageSaved that loading or saving failed, so it shows
                    // the connection message instead of notifying the parent.
                    return null;
                }
                return fullPath;
            }

            protected void onImageSaved(String path) {
                if (progressDialog != null) {
                    progressDialog.dismissDialog();
                }
                if (path != null) {
                    listener.onBackgroundSelected(path, null, false);
                } else {
                    Toast.makeText(context, getString(R.string.__gallery_msg_check_internet_connection), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            protected void onPostExecute(String path) {
                onImageSaved(path);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialogHelper(getActivity());
            }
        }.execute();
    }

    /**
     * While offline the requests stay paused, so thumbnails are not retried without a network.
     */
    private void resumeImageRequests() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            return;
        }
        requestManager.resumeRequests();
    }

    /**
     * Implemented by the parent fragment; requestPremium true means no file path is supplied.
     */
    interface BackgroundSelectionListener {
        void onBackgroundSelected(String bitmapPath, String image, boolean requestPremium);
    }

}
