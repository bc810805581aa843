/*
 * Shows the saved cut images from EditorConfig.cutDir in a horizontal list and reports the user's
 * choices to the host activity. onCreateView wires the list, buttons and scroll handling, then
 * starts an AsyncTask that reads the directory on a background thread, sorts the files with
 * PasteItemComparator and, on the main thread, refills the shared EditorConfig.pasteItems list
 * before handing it to a new PasteItemAdapter. Image loading through requestManager is paused
 * during fast horizontal scrolls and resumed when scrolling slows or stops while a network is
 * available. The task is cancelled in onStop while running and in onDetach.
 */
package com.km.cutpaste.collage;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.km.cutpaste.AppRequestManager;
import com.km.cutpaste.GlideUtils;
import com.km.cutpaste.cache.EditorConfig;
import com.km.cutpaste.gallerywithflicker.utils.NetworkUtils;
import com.km.cutpaste.paste.PasteItem;
import com.km.cutpaste.paste.PasteItemComparator;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.ProgressDialogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class CutPasteListFragment extends Fragment {
    /**
     * Defaults to true and is read once in onCreateView to show or hide the add-cut button along
     * with its click handler.
     */
    private boolean showAddButton = true;
    private CutPasteListListener listener;

    private AsyncTask<String, Integer, ArrayList<PasteItem>> loadTask;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Pixels of horizontal movement per scroll callback above which image requests are paused.
     */
    private int scrollThreshold = 30;
    private AppRequestManager requestManager;

    public static CutPasteListFragment newInstance() {
        return new CutPasteListFragment();
    }

    @Override
    public void onAttach(Context context) {
        // Casting here means the host must implement CutPasteListListener or attaching throws
        // ClassCastException; the OK, Cancel and item handlers call it without further checks.
        listener = (CutPasteListListener) context;
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        // Cancelling a pending load means onCancelled runs instead of onPostExecute, so the list
        // is not filled after the fragment has detached.
        if (loadTask != null &&  !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        super.onDetach();
    }

    @Override public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Created in onCreate, before onCreateView, because the scroll listener and every adapter
        // built by showItems use it.
        requestManager = GlideUtils.with(this);
    }

    public interface ItemClickListener {
        void onItemClick(String pasteItem);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {


        View rootView =
                inflater.inflate(R.layout.fragement_layout_custom_sticker_horizontal_list, container,
                        false );
        recyclerView = rootView.findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);

        if (recyclerView != null) {
            Context context = rootView.getContext();
             layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
        }

        // Only the horizontal delta dx is compared with scrollThreshold (30, either direction); dy
        // plays no part. Slower movement and coming to rest both go to requestPhoto.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (Math.abs(dx) > scrollThreshold) {
                    requestManager.pauseRequests();
                } else {
                    requestPhoto();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView view, int scrollState) {
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    requestPhoto();
                }
            }
        });


        TextView okButton = rootView.findViewById(R.id.textViewOk);
        TextView cancelButton = rootView.findViewById(R.id.textViewCancel);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                listener.onOk();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                listener.onCancel();
            }
        });

        AppCompatImageView previosButton = rootView.findViewById(R.id.imageViewPrevious);

        previosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back by one from the first visible position.
                recyclerView.getLayoutManager().scrollToPosition(layoutManager.findFirstVisibleItemPosition() - 1);
            }
        });

        AppCompatImageView nextButton = rootView.findViewById(R.id.imageViewNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Steps forward by one from the last visible position.
                recyclerView.getLayoutManager().scrollToPosition(layoutManager.findLastVisibleItemPosition() + 1);
            }
        });

        View addCutButton = rootView.findViewById(R.id.imageview_add_cut);
        if (showAddButton) {
            addCutButton.setVisibility(View.VISIBLE);
            addCutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onAddCut();
                }
            });
        } else {
            addCutButton.setVisibility(View.GONE);
        }

        // Each view creation starts a fresh load, so coming back to the fragment rereads the
        // directory.
        loadItems();
        return rootView;
    }

    private void loadItems() {
        // execute() is called with no arguments, so the path varargs are empty and the directory
        // always comes from EditorConfig.cutDir.
        loadTask = new AsyncTask<String, Integer, ArrayList<PasteItem>>() {

            ProgressDialogHelper progressHelper;

            @Override protected void onPreExecute() {
                // Created on the main thread before the background work; it is dismissed either
                // after the items are shown or in onCancelled.
                progressHelper = new ProgressDialogHelper(getActivity());
            }

            @Override protected ArrayList<PasteItem> doInBackground(String... path) {
                return loadFromDisk(path);
            }

            @Override protected void onPostExecute(ArrayList<PasteItem> realImages) {
                onItemsLoaded(realImages);
            }

            @Override protected void onCancelled() {
                if (progressHelper != null) progressHelper.dismiss();
            }

            protected ArrayList<PasteItem> loadFromDisk(String... path) {
                // If the directory is missing or listFiles returns null, null is returned and the
                // shared list keeps whatever it held before.
                File cutDir = new File(EditorConfig.cutDir);
                if (cutDir.exists()) {
                    File[] files = cutDir.listFiles();
                    if (files != null) {
                        // A new list is filled on the background thread; EditorConfig.pasteItems
                        // is refilled from it on the main thread. Adapters built from earlier
                        // loads hold that shared list.
                        ArrayList<PasteItem> items = new ArrayList<PasteItem>();
                        for (File file : files) {
                            // Only regular files are kept; subdirectories inside the cut directory
                            // are skipped.
                            if (file.isFile()) {
                                PasteItem pasteItem = new PasteItem();
                                pasteItem.setLastModified(file.lastModified());
                                pasteItem.setPath(file.getAbsolutePath());
                                items.add(pasteItem);
                            }
                        }
                        // Sorted here on the background thread, so the main thread only copies an
                        // already ordered list.
                        Collections.sort(items, new PasteItemComparator());
                        return items;
                    }
                }
                return null;
            }

            protected void onItemsLoaded(ArrayList<PasteItem> result) {
                if (result != null) {
                    EditorConfig.pasteItems.clear();
                    EditorConfig.pasteItems.addAll(result);
                }
                // Runs even when result is null, so a failed read still shows the list left from
                // the previous load.
                showItems(EditorConfig.pasteItems);

                if (progressHelper != null) progressHelper.dismiss();
                super.onPostExecute(result);
            }
        }.execute();
    }

    private void showItems(ArrayList<PasteItem> pasteItemsArray) {
        if (pasteItemsArray != null) {
            // A new adapter is built for every load; it keeps a reference to the list passed in,
            // which from loadItems is the shared EditorConfig.pasteItems.
            PasteItemAdapter adapter = new PasteItemAdapter(getContext(), requestManager, pasteItemsArray);
            recyclerView.setAdapter(adapter);
            adapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(String pasteItem) {
                    listener.onPasteItemSelected(pasteItem);
                }
            });
        }
    }

    /**
     * Rereads the cut directory and rebuilds the adapter; loadTask then refers only to this newest
     * task, which is the one onStop and onDetach can cancel.
     */
    public void reload() {
        loadItems();
    }

    @Override
    public void onStop() {
        // Only a task in RUNNING state is cancelled and dropped; a finished task stays referenced,
        // and cancelling it again in onDetach has no effect on its result.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onStop();
    }

    /**
     * Returns without touching requestManager when NetworkUtils.isNetworkAvailable(this) is false.
     */
    private void requestPhoto() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            return;
        }
        requestManager.resumeRequests();
    }

    public interface CutPasteListListener {
        void onPasteItemSelected(String pasteItem);

        void onAddCut();

        void onOk();

        void onCancel();
    }
}
