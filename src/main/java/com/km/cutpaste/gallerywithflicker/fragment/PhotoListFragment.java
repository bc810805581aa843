/*
 * Shows the images of one media-store bucket in a three-column grid. The album id, and an optional
 * name, come from the arguments. onViewCreated loads that album's paths on a background thread,
 * and showAlbum loads another album on the calling thread. Both paths call queryPhotos, which
 * keeps newest-first paths of non-empty, non-GIF files, and showPhotos, which sets a new adapter
 * each time. The background task remembers the album id it started with and drops its result if
 * showAlbum has since moved to another album. Clicks go to the listener set by attachListener, and
 * scrolling pauses or resumes image requests.
 */
package com.km.cutpaste.gallerywithflicker.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.km.cutpaste.AppRequestManager;
import com.km.cutpaste.GlideUtils;
import com.km.cutpaste.gallerywithflicker.adapter.LocalImageAdapter;
import com.km.cutpaste.gallerywithflicker.listener.LocalImageClickListener;
import com.km.cutpaste.gallerywithflicker.utils.NetworkUtils;
import com.km.cutpaste.utim.R;

import java.io.File;
import java.util.ArrayList;

public class PhotoListFragment extends Fragment {
    /**
     * Holds the list most recently given to showPhotos, or the list from a finished background
     * load.
     */
    private ArrayList<String> photoPaths;
    private String albumId = null;
    private String albumName = " ";
    private RecyclerView recyclerView;
    private TextView titleView;
    private PhotoSelectListener listener;
    /**
     * This is always 3 here, so the grid branch is always taken.
     */
    private int columnCount = 3;
    private AppRequestManager requestManager;
    /**
     * If one scroll event moves more than 30 in dy, image requests pause; smaller moves resume
     * them.
     */
    private int scrollThreshold =30;


    /**
     * No name is stored, so onCreate sets albumName to null.
     */
    public static PhotoListFragment newInstance(String albumId) {
        PhotoListFragment fragment = new PhotoListFragment();
        Bundle args = new Bundle();
        args.putString("initial-album-id", albumId);
        fragment.setArguments(args);

        return fragment;
    }

    public static PhotoListFragment newInstanceWithName(String albumId, String albumName) {
        PhotoListFragment fragment = new PhotoListFragment();
        Bundle args = new Bundle();
        args.putString("initial-album-id", albumId);
        args.putString("initial-album-name", albumName);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            albumId = getArguments().getString("initial-album-id");
            // getString returns null when the key is missing, and that null replaces the " "
            // default.
            albumName = getArguments().getString("initial-album-name");
        }
        // This must be set before onViewCreated, because the scroll listener and the adapters use
        // it.
        requestManager = GlideUtils.with(this);

    }

    /**
     * Each call returns a new list. Without an activity or content resolver, the list stays empty.
     */
    private ArrayList<String> queryPhotos(String albumIdem) {

        // The album id is bound as a selection argument instead of being joined into the SQL
        // string.
        String selection = "bucket_id=?";
        String[] selectionArgs = new String[]{albumIdem};
        String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};

        Cursor cursor = null;
        if (getActivity() != null && getActivity().getContentResolver() != null) {
            cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, "datetaken DESC");
        }
        ArrayList<String> paths = new ArrayList<>();
        if (cursor != null) {
            for (int j = 0; j < cursor.getCount(); j++) {
                cursor.moveToPosition(j);
                int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                addPhoto(paths, cursor, dataColumn);

            }
            cursor.close();
        }
        return paths;
    }

    private void addPhoto(ArrayList<String> paths, Cursor cursor, int dataColumn) {
        File photoFile = new File(cursor.getString(dataColumn));
        // File.length is 0 for an empty file or one that does not exist, so such rows are skipped.
        // Names whose upper-case form ends in "GIF" are also skipped; for example, "a.gif" is
        // dropped and "a.jpg" is kept if it has content.
        if (!(photoFile.length() == 0.0D) && !photoFile.getName().toUpperCase().endsWith("GIF")) {
            paths.add(cursor.getString(dataColumn));
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.__gallery_fragment_photo, container, false);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The title view may be absent from the layout, so every use of it checks for null.
        titleView = view.findViewById(R.id.folder_title);

        if (titleView != null) {
            titleView.setText(albumName);
        }
        recyclerView = view.findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);

        if (recyclerView != null) {
            Context context = view.getContext();
            if (columnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
            }
            // In two-pane with no images, albumId is null, so no load starts and the grid stays
            // empty.
            if (albumId != null)
                new LoadPhotosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (Math.abs(dy) > scrollThreshold) {
                    requestManager.pauseRequests();
                } else {
                    resumeImageRequests();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    resumeImageRequests();
                }
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }

    private void showPhotos(ArrayList<String> photoPaths) {
        // Unlike the album list, an empty list still sets a new adapter, which clears the photos
        // shown before. Without a context, nothing changes.
        if (photoPaths != null && getContext() != null) {
            LocalImageAdapter adapter = new LocalImageAdapter(getContext(), requestManager, photoPaths, columnCount);
            recyclerView.setAdapter(adapter);
            adapter.setClickListener(new LocalImageClickListener() {
                @Override
                public void onImageClick(String localImagePath) {
                    // The listener comes from attachListener and is cleared in onDetach.
                    listener.onPhotoSelected(localImagePath);
                }
            });
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public void attachListener(Fragment parentFragment) {
        // The parent must implement PhotoSelectListener, otherwise this throws a RuntimeException.
        if (parentFragment instanceof PhotoSelectListener) {
            listener = (PhotoSelectListener) parentFragment;
        } else {
            throw new RuntimeException(parentFragment.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    /**
     * The query runs on the calling thread. albumId is updated before the query, so a background
     * load still running for the old album is dropped in onPostExecute. A null id is ignored, and
     * the old album stays on screen.
     */
    public void showAlbum(String id, String name) {
        if (id != null) {
            albumId = id;
            photoPaths = queryPhotos(id);
            showPhotos(photoPaths);
            albumName = name;

            if (titleView != null) {
                titleView.setText(albumName);
            }
        }
    }

    /**
     * Loads the starting album's paths off the main thread. It is started only from onViewCreated,
     * and only when albumId is not null.
     */
    private class LoadPhotosTask extends AsyncTask<Void, Void, ArrayList<String>> {
        /** The album this load is for; showAlbum may pick another one while it runs. */
        private final String loadAlbumId = albumId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            // Runs on a pool thread and returns the list, which onPostExecute then keeps on the
            // main thread unless another album was shown meanwhile.
            return queryPhotos(loadAlbumId);
        }

        @Override
        protected void onPostExecute(ArrayList<String> paths) {
            // A load for an album that is no longer shown is dropped.
            if (!loadAlbumId.equals(albumId)) {
                return;
            }
            photoPaths = paths;
            // An empty result is stored but not shown, so the grid keeps whatever adapter it had.
            if (photoPaths != null && photoPaths.size() > 0) {
                showPhotos(photoPaths);
            }
            super.onPostExecute(paths);
        }

    }

    private void resumeImageRequests() {
        // When there is no network, image requests stay paused until a later scroll event finds
        // the network available.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            return;
        }
        requestManager.resumeRequests();
    }


    public interface PhotoSelectListener {
        void onPhotoSelected(String localImagePath);
    }

}
