/*
 * Loads the device's image albums once, when the fragment is created, and shows them in a list or
 * grid. It reads every image row from the media store, newest first, keeps one Album per bucket id
 * and drops rows whose paths fail a filter, then sorts the albums by title. onCreateView builds
 * the RecyclerView and hands it the list through showAlbums. Fast scrolling pauses image requests,
 * and slow or idle scrolling resumes them. A click is passed to the listener set by
 * attachListener, so the parent must call attachListener before any click.
 */
package com.km.cutpaste.gallerywithflicker.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.km.cutpaste.AppRequestManager;
import com.km.cutpaste.GlideUtils;
import com.km.cutpaste.gallerywithflicker.adapter.AlbumAdapter;
import com.km.cutpaste.gallerywithflicker.bean.Album;
import com.km.cutpaste.gallerywithflicker.listener.AlbumClickListener;
import com.km.cutpaste.gallerywithflicker.utils.NetworkUtils;
import com.km.cutpaste.utim.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public class AlbumListFragment extends Fragment {


    /**
     * With no arguments this stays 1, so onCreateView picks a single-column LinearLayoutManager.
     */
    private int columnCount = 1;
    private ArrayList<Album> albums;
    private AlbumSelectListener listener;
    private RecyclerView recyclerView;
    private AppRequestManager requestManager;
    /**
     * This is a limit on dy per scroll event. For example, dy of 45 or -45 pauses image requests,
     * while dy of 10 resumes them.
     */
    private int scrollThreshold = 30;


    /**
     * The count goes into the arguments Bundle under "column-count" so that it is still there if
     * the fragment is recreated; onCreate reads it back.
     */
    public static AlbumListFragment newInstance(int columnCount) {
        AlbumListFragment fragment = new AlbumListFragment();
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
        }
        // This must be set before loadAlbums and onCreateView, because showAlbums passes it to the
        // adapter and the scroll listener uses it.
        requestManager = GlideUtils.with(this);
        // The query runs in onCreate, so albums is filled before onCreateView calls showAlbums.
        loadAlbums();

    }

    private void loadAlbums() {

        // If there is no activity, albums stays null and showAlbums later shows nothing.
        if (getActivity() != null) {
            albums = new ArrayList<>();
            String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID};
            // The rows are sorted by date taken, newest first, so the first row seen for each
            // bucket holds its newest image, and that image becomes the album thumbnail.
            Cursor cursor = getActivity().getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                    "datetaken DESC ");
            Set<String> albumSet = new HashSet<>();
            if (cursor != null) {
                for (int j = 0; j < cursor.getCount(); j++) {
                    Album album = new Album();
                    cursor.moveToPosition(j);
                    int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    int bucketColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                    int bucketIdColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                    int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                    album.setTitle(cursor.getString(bucketColumn));
                    album.setThumbnail(cursor.getString(dataColumn));
                    album.id = cursor.getString(bucketIdColumn);
                    // The bucket id is recorded before the path filter runs. If the newest row of
                    // a bucket fails the filter, later rows of that bucket are never tried, and
                    // the album does not appear.
                    if (albumSet.add(album.id)) {
                        // Keeps a row only if its path is non-empty, does not contain
                        // "recyclebin", and has a parent folder whose name does not begin with a dot.
                        if (!TextUtils.isEmpty(album.getThumbnail()) &&
                                !album.getThumbnail().contains("recyclebin") &&
                                new File(album.getThumbnail()).getParent() != null && !new File(album.getThumbnail()).getParentFile().getName().startsWith(".")) {
                            albums.add(album);
                        }

                    }
                }
                cursor.close();
            }


            try {
                if (albums != null && albums.size() > 0) {
                    // Titles are compared ignoring case. If either album or either title is null,
                    // the pair counts as equal.
                    Collections.sort(albums, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return this.compareAlbums((Album) o1, (Album) o2);
                        }

                        public int compareAlbums(Album first, Album second) {
                            return first != null && second != null && first.getTitle() != null && second.getTitle() != null ? first.getTitle().compareToIgnoreCase(second.getTitle()) : 0;
                        }
                    });
                }
            } catch (IllegalArgumentException ex) {
                // If the sort throws IllegalArgumentException, the exception is printed and the
                // list is shown in whatever order it then has.
                ex.printStackTrace();
            }

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.__gallery_fragment_album_list, container, false);

        // Set the adapter
        if (getActivity() != null) {
            FragmentActivity context = getActivity();
            // The layout's root view is cast directly, so the root of
            // __gallery_fragment_album_list must be a RecyclerView.
            RecyclerView recyclerView = (RecyclerView) view;
            // This is kept in a field because showAlbums sets the adapter on it.
            this.recyclerView = recyclerView;
            recyclerView.setHasFixedSize(true);
            // GalleryFragment passes 1 for the two-pane list and 3 for the single-pane grid. Any
            // value of 2 or more gives a grid with that many columns.
            if (columnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
            }

            // The layout manager is set first, and the adapter is attached here only if loadAlbums
            // found any albums.
            showAlbums(albums);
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
                    // Resuming on idle restarts image loading after a fling whose last scroll
                    // event was above the limit and so left requests paused.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        resumeImageRequests();
                    }
                }
            });
        }
        return view;
    }


    private void showAlbums(ArrayList<Album> albums) {
        // For a null or empty list no adapter is set, and the view stays blank.
        if (getActivity() != null && albums != null && albums.size() > 0) {
            AlbumAdapter adapter = new AlbumAdapter(getActivity(), requestManager, albums, columnCount);
            recyclerView.setAdapter(adapter);
            adapter.setClickListener(new AlbumClickListener() {
                @Override
                public void onAlbumClick(Album album) {
                    // The listener comes from attachListener and is cleared in onDetach.
                    listener.onAlbumSelected(album);
                }
            });
        }

    }

    /**
     * The parent must implement AlbumSelectListener, otherwise this throws a RuntimeException.
     */
    public void attachListener(Fragment parentFragment) {
        if (parentFragment instanceof AlbumSelectListener) {
            listener = (AlbumSelectListener) parentFragment;
        } else {
            throw new RuntimeException(parentFragment.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * When there is no network, requests stay paused until a later scroll event finds the network
     * available.
     */
    private void resumeImageRequests() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            return;
        }
        requestManager.resumeRequests();
    }

    public interface AlbumSelectListener {
        void onAlbumSelected(Album album);
    }

}
