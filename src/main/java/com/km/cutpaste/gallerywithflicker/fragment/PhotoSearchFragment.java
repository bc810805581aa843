/*
 * Fetches photos from the Unsplash API into a two-column grid, with a horizontal row of
 * collections above it. When the view is built, a search query in the host activity's intent
 * starts SearchTask; without one, the id of the serialized "data" item starts CollectionFetchTask.
 * Both tasks turn the JSON array into items through parsePhotos and pass them to showPhotos.
 * Tapping a photo runs DownloadUrlTask to get a download URL, then PhotoDownloadTask saves the
 * file under EditorConfig.backgroundDir and hands its path and the photographer's page to the
 * PhotoListener. The tasks share the loadingDialog field and the Glide request manager, which the
 * scroll listener pauses and resumes.
 */
package com.km.cutpaste.gallerywithflicker.fragment;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.crashlytics.android.Crashlytics;
import com.km.cutpaste.AppRequestManager;
import com.km.cutpaste.GlideUtils;
import com.km.cutpaste.cache.EditorConfig;
import com.km.cutpaste.facecrop.a.RecentAdapter;
import com.km.cutpaste.gallerywithflicker.FlickerSearchActivity;
import com.km.cutpaste.gallerywithflicker.adapter.UnsplashPhotoAdapter;
import com.km.cutpaste.gallerywithflicker.bean.SearchImageItem;
import com.km.cutpaste.gallerywithflicker.listener.PhotoClickListener;
import com.km.cutpaste.gallerywithflicker.listener.PhotoListener;
import com.km.cutpaste.gallerywithflicker.utils.CollectionLoadTask;
import com.km.cutpaste.gallerywithflicker.utils.NetworkUtils;
import com.km.cutpaste.gallerywithflicker.utils.NetworkUtils2;
import com.km.cutpaste.gallerywithflicker.utils.ProgressDialogHelper;
import com.km.cutpaste.utim.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoSearchFragment extends Fragment {

    /**
     * Receives the saved file path and the licence link when PhotoDownloadTask finishes. Only
     * newInstance sets it, so a fragment built any other way has no listener to report to.
     */
    private PhotoListener photoListener;

    private void setPhotoListener(PhotoListener listener)
    {
        photoListener = listener;
    }

    /**
     * The listener is kept in a plain field rather than in the arguments Bundle, so it is tied to
     * this instance of the fragment.
     */
    public static PhotoSearchFragment newInstance(PhotoListener listener) {
        PhotoSearchFragment fragment = new PhotoSearchFragment();
        fragment.setPhotoListener(listener);

        return fragment;

    }

    private RecyclerView photoList;
    private StaggeredGridLayoutManager gridLayoutManager;
    private UnsplashPhotoAdapter photoAdapter;
    String searchQuery = null;
    /**
     * Compared with the absolute dy of each onScrolled callback to decide whether Glide requests
     * are paused.
     */
    private int scrollThreshold = 30;
    private AppRequestManager requestManager;
    private LinearLayout noResultLayout;

    private RecyclerView categoryList;
    private ProgressDialogHelper loadingDialog;
    /**
     * Starts as "flickr"; onCreateView replaces it with the intent's KEY_SOURCE extra, which is
     * null when the extra is absent.
     */
    private String source = ImageSource.flickr.toString();
    /**
     * The same list object is given to the adapter at construction; later results reach the
     * adapter through replacePhotos in showPhotos.
     */
    private ArrayList<SearchImageItem> photos = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so that it exists before onCreateView passes it to the adapter and
        // the scroll listener starts using it.
        requestManager =  GlideUtils.with(this);

    }
    /**
     * Loads the photos of the collection whose id is the item's photo id. The item's id is read
     * only when a network is present; offline, a toast is shown and nothing is fetched.
     */
    public void downloadPhoto(SearchImageItem searchImageItem) {
        if (isNetworkAvailable())
            new CollectionFetchTask(searchImageItem.getPhotoId())
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        else
            Toast.makeText(getActivity(), getString(R.string.__gallery_msg_check_internet_connection), Toast.LENGTH_SHORT).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.__gallery_fragment_unsplash, container, false);

        categoryList = view.findViewById(R.id.recycler_view_categories);
        // Collections scroll horizontally in a single row, separate from the vertical photo grid.
        categoryList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        photoList = view.findViewById(R.id.list);
        // Two columns.
        gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        photoList.setLayoutManager(gridLayoutManager);
        photoAdapter = new UnsplashPhotoAdapter(getContext(), requestManager, photos, 3);
        photoList.setLayoutManager(gridLayoutManager);
        photoList.setAdapter(photoAdapter);

        // pause image loading while scrolling fast, resume otherwise
        photoList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A vertical move of more than 30 px in one callback pauses image requests. Slower
                // moves and the idle state resume them through resumeImageRequests.
                if (Math.abs(dy) > scrollThreshold) {
                    requestManager.pauseRequests();
                } else {
                    resumeImageRequests();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                    resumeImageRequests();
            }
        });

        warningText = view.findViewById(R.id.textWarn);
        noResultLayout = view.findViewById(R.id.ll_no_result_found);

        warningText.setVisibility(View.GONE);

        // A missing extra leaves searchQuery or source null, and a null searchQuery sends control
        // to the collection branch below.
        if(getActivity() != null && getActivity().getIntent() != null){
            searchQuery = getActivity().getIntent().getStringExtra(FlickerSearchActivity.KEY_SEARCH_QUERY);
            source = getActivity().getIntent().getStringExtra(FlickerSearchActivity.KEY_SOURCE);
        }


        // A keyword search (FlickerSearchActivity) runs at once; otherwise the collection passed
        // as "data" (UnsplashSearchActivity) is fetched as soon as the view is built.
        if (searchQuery != null) {
            searchPhotos(searchQuery);
        } else if(getActivity().getIntent() != null){
            Intent intent = getActivity().getIntent();
            // The cast needs the "data" extra to hold a SearchImageItem, and downloadPhoto reads
            // its id, so the extra has to be present whenever no search query was given.
            SearchImageItem item = (SearchImageItem) intent.getSerializableExtra("data");
            downloadPhoto(item);

        }
        // Collections load in both cases, whichever branch ran above, and in parallel with the
        // photo fetch on the thread pool.
        loadCategories();


        return view;
    }
    /**
     * The callback stores the collections in the categories field before calling showCategories,
     * which reads that field, so the two steps must stay in this order.
     */
    public void loadCategories() {

        new CollectionLoadTask(getActivity(), new CollectionLoadTask.CollectionsCallback() {
            @Override
            public void onCollectionsLoaded(ArrayList<SearchImageItem> collections) {
                categories = collections;
                showCategories();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }
    private ArrayList<SearchImageItem> categories;
    private TextView warningText;

    /**
     * Draws the collection row only while the fragment is attached. A null or empty list leaves
     * the row without an adapter. Tapping a collection fetches its photos into the grid, but
     * offline the tap does nothing and shows no toast, unlike downloadPhoto.
     */
    private void showCategories() {

        if(getActivity() != null) {
            // The request manager is created again each time categories arrive.
            requestManager = GlideUtils.with(this);
            if (categories != null && categories.size() > 0) {
                RecentAdapter categoryAdapter = new RecentAdapter(getActivity(), categories, requestManager);
                categoryList.setAdapter(categoryAdapter);

                categoryAdapter.setListener(new RecentAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, String view) {
                        if (NetworkUtils2.isNetworkAvailable(getActivity())) {

                            new PhotoSearchFragment.CollectionFetchTask(categories.get(position).getPhotoId())
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                });

            }

        }
    }

    /**
     * A null list, which parsePhotos returns on a JSON error, leaves the grid as it was. Otherwise
     * the adapter's contents are replaced, not appended, and the click listener is set again on
     * each call.
     */
    private void showPhotos(ArrayList<SearchImageItem> photos) {


        if (photos != null) {

            photoAdapter.replacePhotos(photos);
            photoAdapter.notifyDataSetChanged();
            photoAdapter.setClickListener(new PhotoClickListener() {

                @Override

                public void onPhotoClick(SearchImageItem searchImageItem) {// execute this when the downloader must be fired
                    // Getting a photo takes two steps: DownloadUrlTask fetches the download URL,
                    // then saveImage downloads the file. This task uses execute(), so it runs on
                    // the serial executor, while the other tasks use THREAD_POOL_EXECUTOR.
                    if (isNetworkAvailable())
                        new PhotoSearchFragment.DownloadUrlTask(searchImageItem).execute();

                    else
                        Toast.makeText(getContext(), getString(R.string.__gallery_msg_check_internet_connection), Toast.LENGTH_SHORT).show();

                }
            });

        }
    }

    /**
     * Called both for slow scroll moves and when scrolling goes idle. When the network check
     * fails, requests stay paused until a later call succeeds.
     */
    private void resumeImageRequests() {

        if (!NetworkUtils.isNetworkAvailable(this)) {

            return;
        }
        requestManager.resumeRequests();
    }


    /**
     * Builds one SearchImageItem per photo object: "id" becomes the photo id, "urls.thumb" the
     * thumbnail, "user.username" the owner id, and "user.links.html" the description, which later
     * serves as the licence link. A missing key anywhere throws JSONException, and the whole page
     * is dropped. For example, if the fourth of ten objects lacks "urls", the method returns null
     * rather than three items.
     */
    public ArrayList<SearchImageItem> parsePhotos(JSONArray images) {
        ArrayList<SearchImageItem> imageItems = new ArrayList<SearchImageItem>();
        SearchImageItem imageItem;
        try {
            for (int i = 0; i < images.length(); i++) {
                JSONObject imgObject = images.getJSONObject(i);
                imageItem = new SearchImageItem();

                String photoId = imgObject.getString("id");
                imageItem.setPhotoId(photoId);
                JSONObject imgUrlObj = imgObject.getJSONObject("urls");

                String photo_url_s = imgUrlObj.getString("thumb");

                imageItem.setThumbnail(photo_url_s);

                JSONObject userObj = imgObject.getJSONObject("user");

                String owner = userObj.getString("username");
                imageItem.setPhotoOwnerId(owner);

                JSONObject linkObj = userObj.getJSONObject("links");

                String photoPage = linkObj.getString("html");

                imageItem.setDescription(photoPage);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    if (imageItem.getThumbnail().contains("https")) {

                        imageItems.add(imageItem);
                    }
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                    imageItems.add(imageItem);
            }
        } catch (JSONException e) {

            Log.v("KM", "Error with Photo Parse ", e);
            Crashlytics.logException(e);
            return null;
        }
        return imageItems;
    }

    public enum ImageSource {
        unsplash, flickr, bing
    }

    /**
     * Downloads and parses one collection's photo list in the background, then fills the grid on
     * the UI thread. The result field stays null after any network or parse failure, and then
     * onPostExecute only dismisses the dialog.
     */
    public class CollectionFetchTask extends AsyncTask<Void, Void, Void> {
        private String collectionId;

        public CollectionFetchTask(String id) {
            collectionId = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Written to the fragment-level field shared with the other fetch tasks. Each
            // onPostExecute dismisses whichever helper the field holds at that moment.
            loadingDialog = new ProgressDialogHelper(getActivity());

        }


        JSONArray result;

        protected Void doInBackground(Void... params) {
            try {

                URL url = new URL(" https://api.unsplash.com/collections/" + collectionId + "/photos?client_id=YOUR_UNSPLASH_CLIENT_ID");

                URLConnection connection = url.openConnection();

                StringBuilder sb = new StringBuilder();
                try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                    String line;
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                    }
                }
                // The collection endpoint answers with a bare JSON array. The lines are joined
                // without separators, which does not affect JSON parsing.
                result = new JSONArray(sb.toString());

            } catch (Exception e) {
                Log.v("KM", "Error parsing data doInBackground ", e);
                Crashlytics.logException(e);            }
            return null;
        }

        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            if (loadingDialog != null)
                loadingDialog.dismissDialog();

            if (result != null) {

                try {

                    ArrayList<SearchImageItem> items = parsePhotos(result);
                    // The no-result view depends on the raw array length, not on the filtered
                    // items. An array whose thumbnails are all dropped on API 24+ therefore shows
                    // an empty grid without that view.
                    if (result.length() == 0)
                        noResultLayout.setVisibility(View.VISIBLE);
                    else
                        noResultLayout.setVisibility(View.GONE);

                    showPhotos(items);

                    // The grid and warning visibility are set after showPhotos, even when
                    // parsePhotos returned null and the grid kept its old contents.
                    photoList.setVisibility(View.VISIBLE);
                    warningText.setVisibility(View.GONE);

                } catch (Exception e) {
                    Log.v("KM", "Error parsing data. onPostExecute ", e);
                    Crashlytics.logException(e);                }
            }
        }
    }

    /**
     * Runs a keyword search for FlickerSearchActivity. When offline, a toast is shown instead.
     */
    public void searchPhotos(String query) {
        if (isNetworkAvailable())
            new SearchTask(query).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            Toast.makeText(getActivity(), getString(R.string.__gallery_msg_check_internet_connection), Toast.LENGTH_SHORT).show();
    }

    /**
     * A keyword search, shown like a collection: Unsplash's search endpoint answers with the same
     * photo objects, under "results".
     */
    public class SearchTask extends CollectionFetchTask {
        private String query;

        public SearchTask(String query) {
            // The collection id is never used here, because doInBackground is overridden. The
            // inherited onPreExecute and onPostExecute handle the dialog and show the results.
            super(null);
            this.query = query;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The query is URL-encoded as UTF-8, so "red car" is sent as "red+car", and an "&"
                // in the query cannot start a new parameter.
                URL url = new URL("https://api.unsplash.com/search/photos?query=" + URLEncoder.encode(query, "UTF-8")
                        + "&client_id=YOUR_UNSPLASH_CLIENT_ID&safesearch=true");
                URLConnection connection = url.openConnection();

                StringBuilder sb = new StringBuilder();
                try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                    String line;
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                    }
                }
                // Only the "results" array of the first response page is kept. The same result
                // field as in CollectionFetchTask is filled, so the inherited onPostExecute treats
                // it like a collection.
                result = new JSONObject(sb.toString()).getJSONArray("results");

            } catch (Exception e) {
                Log.v("KM", "Error searching photos doInBackground ", e);
                Crashlytics.logException(e);
            }
            return null;
        }
    }

    /**
     * Asks the API for the file location of a tapped photo, then hands that location to saveImage,
     * which starts the file download.
     */
    public class DownloadUrlTask extends AsyncTask<Void, Void, Void> {
        private String photoId;
        /** The tapped photo, whose photographer's page becomes the licence link. */
        private SearchImageItem photo;

        public DownloadUrlTask(SearchImageItem photo) {
            this.photo = photo;
            photoId = photo.getPhotoId();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = new ProgressDialogHelper(getActivity());

        }
        JSONObject result;

        protected Void doInBackground(Void... params) {
            try {

                // The response is a JSON object whose "url" field holds the address that
                // PhotoDownloadTask downloads.
                URL url = new URL("https://api.unsplash.com/photos/" + photoId + "/download?client_id=YOUR_UNSPLASH_CLIENT_ID&safesearch=true");
                URLConnection connection = url.openConnection();

                StringBuilder sb = new StringBuilder();
                try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                    String line;
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                    }
                }
                result = new JSONObject(sb.toString());

            } catch (Exception e) {
                Log.v("KM", "Error parsing data doInBackground ", e);
                Crashlytics.logException(e);            }
            return null;
        }

        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            if (loadingDialog != null)
                loadingDialog.dismissDialog();

            if (result != null) {
                try {
                    String downloadUrl = result.getString("url");
                    // A fresh item carries only the download URL and the tapped photo's
                    // description into saveImage. The description is copied so the licence link
                    // survives the second task.
                    SearchImageItem searchImageItem = new SearchImageItem("", "", downloadUrl);
                    searchImageItem.setDescription(photo.getDescription());
                    saveImage(searchImageItem);

                } catch (JSONException e) {
                    Log.v("KM", "Error parsing data. onPostExecute ", e);
                    Crashlytics.logException(e);                }
            }
        }
    }

    /**
     * Runs the file download on the thread pool, separately from the task that fetched its URL.
     */
    protected void saveImage(SearchImageItem photo) {

        new PhotoDownloadTask(photo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }


    /**
     * Declares its own loadingDialog, which hides the fragment field, so the dialog shown during
     * the file download is dismissed independently of the fetch tasks' dialog.
     */
    private class PhotoDownloadTask extends AsyncTask<Object, Object, String> {

        private ProgressDialogHelper loadingDialog;
        private SearchImageItem photo;

        public PhotoDownloadTask(SearchImageItem photo) {
            this.photo = photo;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = new ProgressDialogHelper(getActivity());


        }

        @Override
        protected String doInBackground(Object... arg0) {
            return downloadFile(arg0);
        }

        protected String downloadFile(Object... arg0) {
            // The directory is created on demand. If it still cannot be written, opening the
            // output stream throws, and the catch below returns null.
            String fileLoc = EditorConfig.backgroundDir;

            File dir = new File(fileLoc);
            if (!dir.exists())
                dir.mkdirs();

            // The file name is "bg_" plus the current time in milliseconds, so each download gets
            // a new file instead of overwriting an earlier one.
            File file = new File(dir, "bg_" + System.currentTimeMillis() + ".jpeg");
            HttpURLConnection c = null;
            InputStream input = null;
            FileOutputStream output = null;

            try {
                URL url = new URL(photo.getPhotoURL());
                c = (HttpURLConnection) url.openConnection();
                c.connect();

                // An HTTP error saves nothing: null, so no error text reaches the listener as a path.
                if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.e("KM", "Server returned HTTP " + c.getResponseCode()
                            + " " + c.getResponseMessage());
                    return null;
                }

                // Get Length
                c.getContentLength();

                // download the file
                input = c.getInputStream();
                output = new FileOutputStream(file);
                // The file is copied in 4096-byte chunks. Cancellation is checked before each
                // write, and a cancelled download returns null and leaves the bytes already
                // written in the file.
                byte data[] = new byte[4096];
                int count;
                while ((count = input.read(data)) != -1) {
                    // stop when the task is cancelled
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }

                    output.write(data, 0, count);
                }
                // This absolute path is the result passed through onPostExecute to onDownloaded.
                return file.getAbsolutePath();
            } catch (Exception ex) {
                Log.e("KM", "Download failed :" + ex.getMessage());
                Crashlytics.logException(ex);
                return null;
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException e) {
                    Log.e("KM", "close stream failed 2:" + e.getMessage());
                    Crashlytics.logException(e);                    }

                if (c != null)
                    c.disconnect();
            }
        }

        /**
         * Runs on the UI thread through onPostExecute, so showing a toast and calling the listener
         * are done on the main thread.
         */
        protected void onDownloaded(String result) {
            if (loadingDialog != null)
                loadingDialog.dismissDialog();

            // A non-null result is handed to the listener as the saved file path, together with the
            // photographer's page as the licence link.
            if (result != null) {
                String photoPage = photo.getDescription();
                            photoListener.onPhotoSelected(result, photoPage);
                } else {
                // A null result covers HTTP errors, exceptions and cancellation alike, yet the
                // same connection message is shown for all of them.
                Toast.makeText(getContext(), getString(R.string.__gallery_msg_check_internet_connection), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            onDownloaded(result);
        }

    }




    /**
     * True only when an active network exists and reports itself connected. It reads from
     * getActivity(), so it needs the fragment to be attached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
