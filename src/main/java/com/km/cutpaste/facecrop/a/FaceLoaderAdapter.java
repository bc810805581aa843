/*
 * Shows one thumbnail per file path in a RecyclerView and reports a tapped path, with its
 * position, to an OnPathSelectedListener. Each bind starts an image load through the app's Glide
 * request manager. Each recycle clears that image view before the holder is reused.
 */
package com.km.cutpaste.facecrop.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.km.cutpaste.AppRequestManager;
import com.km.cutpaste.GlideUtils;
import com.km.cutpaste.gallerywithflicker.utils.NetworkUtils;
import com.km.cutpaste.utim.R;

import java.io.File;
import java.util.ArrayList;

public class FaceLoaderAdapter extends RecyclerView.Adapter<FaceLoaderAdapter.FaceLoaderViewHolder> {

    /**
     * Must be set before the first tap, because the click handler calls it without a null check.
     */
    private OnPathSelectedListener listener;
    /**
     * Paths indexed by adapter position; the list passed in is kept by reference.
     */
    private ArrayList<String> paths;
    private Context context;
    private int columnCount = 3;
    private AppRequestManager imageLoader;

    public FaceLoaderAdapter(ArrayList<String> paths,
                             Context context) {
        this.paths = paths;
        this.context = context;
        // Request manager created once from the constructor's context and shared by all binds.
        imageLoader = GlideUtils.with(context);
    }

    @Override
    public FaceLoaderAdapter.FaceLoaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(FaceLoaderViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public void onViewRecycled(FaceLoaderViewHolder holder) {
        recycleItem(holder);
    }

    public FaceLoaderAdapter.FaceLoaderViewHolder createHolder(ViewGroup parent,
                                                               int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_face_loader, parent, false);
        return new FaceLoaderViewHolder(view);
    }

    public void bindItem(final FaceLoaderViewHolder holder, final int position) {
        // No load starts for this item unless a network is reported available, even though the
        // source is a local file.
        if (NetworkUtils.isNetworkAvailable(holder.image.getContext())) {
            // Decoded at 100 by 100 with the memory and disk caches both skipped, so each bind
            // reads the file again; ic_loader_01 shows on failure, and a half-size thumbnail may
            // show first.
            imageLoader.loadFile(new File(paths.get(position))).centerInside().optionalFitCenter().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).size(100,100).error(R.drawable.ic_loader_01).thumbnail(0.5f).into(holder.image);
        }

        holder.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured when this holder was bound.
                listener.onSelected(position, paths.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    public void recycleItem(final FaceLoaderAdapter.FaceLoaderViewHolder holder) {
        // Asks the loader to clear the image view before RecyclerView reuses the holder for
        // another path.
        if (imageLoader != null) {
            imageLoader.clear(holder.image);
        }
        super.onViewRecycled(holder);
    }

    public void setListener(OnPathSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnPathSelectedListener {
        void onSelected(int position, String path);
    }

    class FaceLoaderViewHolder extends RecyclerView.ViewHolder {

        AppCompatImageView image;

        public FaceLoaderViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image_template);
        }

        /**
         * Only the image takes taps, not the whole item view.
         */
        public void setClickListener(View.OnClickListener listener) {
            image.setOnClickListener(listener);
        }
    }
}
