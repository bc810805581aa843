/*
 * Hosts the album list and the photo list as child fragments and chooses the layout from the
 * inflated view. If the layout has a second container, this is two-pane: a one-column album list
 * sits beside a photo list that opens on an album chosen at startup, and a click on an album
 * refreshes that photo list in place. Otherwise, a three-column album grid fills the one
 * container, an album click replaces it with the photo list, and handleBackPress swaps the grid
 * back. A picked photo path goes to the activity, which onAttach casts to BackgroundPickerHost.
 * newInstance keeps the last created instance in a static field for getInstance.
 */
package com.km.cutpaste.gallerywithflicker.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.crashlytics.android.Crashlytics;
import com.dexati.adclient.AdManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.km.cutpaste.MainActivity;
import com.km.cutpaste.gallerywithflicker.bean.Album;
import com.km.cutpaste.gallerywithflicker.listener.BackgroundPickerHost;
import com.km.cutpaste.utim.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public class GalleryFragment extends Fragment implements AlbumListFragment.AlbumSelectListener,
        PhotoListFragment.PhotoSelectListener {

    private static final String TAG = "b";

    private FragmentManager fragmentManager;
    private AlbumListFragment albumFragment;
    private com.km.cutpaste.gallerywithflicker.fragment.PhotoListFragment photoFragment;
    /**
     * This is set in onAttach and used by onPhotoSelected.
     */
    BackgroundPickerHost host;

    /**
     * Set in every onCreateView call. onAlbumSelected and handleBackPress both branch on it.
     */
    private boolean multiPane = false;
    /**
     * Filled by selectInitialAlbum. If the device has no images, it stays null and the photo pane
     * does not start a load.
     */
    private String selectedAlbumId = null;
    private String selectedAlbumName = " ";
    private static GalleryFragment instance;

    /**
     * Each call overwrites the shared instance, so getInstance returns the most recent one, or
     * null if none has been made yet.
     */
    public static GalleryFragment newInstance() {
        instance = new GalleryFragment();
        return instance;
    }

    public static GalleryFragment getInstance() {
        return instance;
    }

    @Override
    public void onAttach(Context context) {

        if (context != null) {
            // The cast throws ClassCastException if the activity does not implement
            // BackgroundPickerHost.
            host = (BackgroundPickerHost) context;
        }
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.__gallery_fragment_gallery, container, false);
        fragmentManager = getChildFragmentManager();
        getActivity().getIntent().getBooleanExtra("isAiCutSelected", false);
        AdView adView=view.findViewById(R.id.adView);
        // The ad loads only when MainActivity.launchCount is at least AdManager.adLaunchThreshold
        // and MainActivity.isIapPurchased is false; otherwise the banner is hidden.
        if (MainActivity.launchCount >= AdManager.adLaunchThreshold && !MainActivity.isIapPurchased) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }
        // Whether the second container exists decides between two-pane and single-pane.
        if (view.findViewById(R.id.layout_child2_fragment) != null) {
            multiPane = true;
            albumFragment = AlbumListFragment.newInstance(1);
            // Nothing is added to the back stack; in single-pane, going back is handled by
            // handleBackPress instead.
            replaceFragment(R.id.layout_child_fragment, albumFragment, false);
            albumFragment.attachListener(this);

            // The initial album is worked out only once per instance. If the view is built again,
            // the album already chosen is reused.
            if (selectedAlbumId == null) {
                selectInitialAlbum();
            }
            photoFragment = PhotoListFragment.newInstanceWithName(selectedAlbumId, selectedAlbumName);
            replaceFragment(R.id.layout_child2_fragment, photoFragment, false);
            photoFragment.attachListener(this);
        } else {
            multiPane = false;
            // In single-pane, a new album grid is created and added only when none exists yet on
            // this instance.
            if (albumFragment == null) {
                albumFragment = AlbumListFragment.newInstance(3);
                replaceFragment(R.id.layout_child_fragment, albumFragment, false);
                albumFragment.attachListener(this);
            }

        }


        return view;
    }

    /**
     * Chooses the album the photo pane opens with. Unlike AlbumListFragment, it groups rows by
     * title rather than bucket id and applies no path filter.
     */
    private void selectInitialAlbum() {
        ArrayList<Album> albums = new ArrayList<>();
        String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID};
        Cursor cursor = getContext().getContentResolver().query(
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

                String title = cursor.getString(bucketColumn);

                album.setTitle(title);
                album.setThumbnail(cursor.getString(dataColumn));
                album.id = cursor.getString(bucketIdColumn);

                // Two buckets with the same display name become one entry, and that entry keeps
                // the bucket id of the newest row.
                if (albumSet.add(title)) {
                    albums.add(album);
                }

            }
            cursor.close();
        }

        if (albums.size() > 0) {
            Collections.sort(albums, new Comparator() {

                @Override
                public int compare(Object items1, Object items2) {
                    return compareAlbums((Album) items1, (Album) items2);
                }

                public int compareAlbums(Album items, Album items2) {
                    return (items.getTitle().compareToIgnoreCase(items2.getTitle()));

                }
            });

            // Prefer the "camera" album, otherwise the album holding the most photos
            int count = 0;
            int index = -1;
            int i;
            for (i = 0; i < albums.size(); i++) {
                if (albums.get(i).getTitle().
                        equalsIgnoreCase("camera")) {
                    break;
                } else if (countPhotos(albums.get(i).id) > count) {
                    // The winning album's photos are counted twice, and each count is a separate
                    // query.
                    count = countPhotos(albums.get(i).id);
                    index = i;
                }
            }
            if (i >= albums.size()) {
                i = index;
            }

            // i is -1 only when no album before the stop had a count above 0. In that case the
            // first album after sorting is used.
            if (i != -1) {
                selectedAlbumId = albums.get(i).id;
                selectedAlbumName = albums.get(i).getTitle();
            } else {
                selectedAlbumId = albums.get(0).id;
                selectedAlbumName = albums.get(0).getTitle();
            }
        }
    }

    /**
     * Returns the number of rows in the bucket, including GIFs and empty files that
     * PhotoListFragment later skips. It returns -1 when the query gives no cursor, so such an
     * album never beats the starting count of 0.
     */
    private int countPhotos(String albumId) {
        int count = -1;
        String selection = "bucket_id=?";
        String[] selectionArgs = new String[]{albumId};
        String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, "datetaken DESC");
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Every call in this class passes false, so nothing here ever goes on the back stack.
     */
    private void replaceFragment(int containerId, Fragment fragment, Boolean addToBackStack) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(containerId, fragment);
        if (addToBackStack)
            fragmentTransaction.addToBackStack((String) null);
        fragmentTransaction.commit();
    }

    @Override
    public void onAlbumSelected(Album album) {
        Log.e(GalleryFragment.class.getSimpleName(), "onAlbumFragmentInteraction: " + album.getTitle());
        if (multiPane) {
            if (photoFragment != null)
                photoFragment.showAlbum(album.getId(), album.getTitle());
        } else {
            photoFragment = PhotoListFragment.newInstance(album.getId());
            photoFragment.attachListener(this);
            replaceFragment(R.id.layout_child_fragment, photoFragment, false);

        }
    }

    @Override

    public void onPhotoSelected(String path) {
        Log.e(GalleryFragment.class.getSimpleName(), "onPhotoFragmentInteraction: " + path);
        // Passes the chosen image path to the host activity.
        host.onBackgroundPicked(path, null, false);
    }

    /**
     * Handle the device back button. In the single pane layout, when the photo list
     * is shown, the album list is shown again in its place.
     *
     * @return false if the back press was consumed here, true otherwise.
     */
    public boolean handleBackPress() {
        // In single-pane, a non-null photoFragment means the photo list is showing. It is set to
        // null after the swap, so the next back press returns true.
        if (!multiPane) {
            Log.e(GalleryFragment.class.getSimpleName(), "onBackPressed !multipaneLayout: " + !multiPane);
            boolean itembool = photoFragment != null;

            Log.e(GalleryFragment.class.getSimpleName(), "onBackPressed itemFragment != null: " + itembool);

            if (photoFragment != null) {
                if (null == albumFragment) {
                    albumFragment = AlbumListFragment.newInstance(3);
                }
                try {
                    // If the replace throws, for example when commit is called after the state has
                    // been saved, the error is logged and sent to Crashlytics. The listener is
                    // still attached and photoFragment is still cleared.
                    replaceFragment(R.id.layout_child_fragment, albumFragment, false);
                } catch (Exception exception) {
                    Log.v(TAG, "Replace fragment failed", exception);
                    Crashlytics.logException(exception);
                }
                albumFragment.attachListener(this);
                photoFragment = null;
            } else {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }
}
