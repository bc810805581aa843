/*
 * RecyclerView adapter that shows image files, given as path strings, in square grid cells sized
 * to a fraction of the screen width, and reports the tapped path to a registered listener. Each
 * cell is loaded through the AppRequestManager passed in, with both caches bypassed, and the
 * request is cleared when the holder is recycled so a reused view never keeps an old load.
 */
package com.km.cutpaste.advanceedit;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.km.cutpaste.AppRequestManager;
import com.km.cutpaste.gallerywithflicker.utils.NetworkUtils;
import com.km.cutpaste.utim.R;

import java.io.File;
import java.util.List;

public class CutPhotoAdapter extends RecyclerView.Adapter<CutPhotoAdapter.PhotoViewHolder> {

    /**
     * The caller's list is stored by reference, not copied, so positions and the count always
     * reflect its current contents.
     */
    private final List<String> paths;
    private LayoutInflater inflater;
    /**
     * Pixel size requested for each image, computed as screen width divided by the column count
     * with integer division, e.g. 1080 / 3 = 360.
     */
    private int itemWidth;
    private OnImageSelectedListener listener = null;
    private int spanCount = 3;
    private AppRequestManager imageLoader;


    /**
     * Uses the default of three columns.
     */
    public CutPhotoAdapter(Context context, AppRequestManager imageLoader, List<String> paths) {
        this.paths = paths;
        this.imageLoader = imageLoader;
        this.inflater = LayoutInflater.from(context);
        configureColumns(context, spanCount);
    }


    /**
     * The delegated constructor first sizes cells for three columns, then this call recomputes
     * them for the given count, so the last value wins; e.g. 2 columns on a 1080 px wide screen
     * gives 540.
     */
    public CutPhotoAdapter(Context context, AppRequestManager imageLoader, List<String> paths, int spanCount) {
        this(context, imageLoader, paths);
        configureColumns(context, spanCount);
    }

    /**
     * A spanCount of 0 would throw ArithmeticException on the division below.
     */
    private void configureColumns(Context context, int spanCount) {
        this.spanCount = spanCount;
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        itemWidth = metrics.widthPixels / spanCount;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.cut_list_item, parent, false);
        return new PhotoViewHolder(view);
    }

    public void setOnItemClickListener(OnImageSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final PhotoViewHolder holder, int position) {
        // When NetworkUtils rejects the context, the image load is skipped but the click listener
        // below is still set.
        if (NetworkUtils.isValidContext(holder.photoView.getContext())) {
            imageLoader.loadFile(new File(paths.get(position)))
                    .centerInside()
                    .optionalFitCenter()
                    // Cuts are rewritten under the same path by the refine screen, so no cached copy
                    // is used.
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .size(itemWidth, itemWidth)
                    .error(R.drawable.ic_loader_01)
                    .thumbnail(0.5f)
                    .into(holder.photoView);
        }

        // The listener field is read at click time, so a listener set after binding still receives
        // clicks.
        holder.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The position is read at click time rather than taken from the bind argument,
                    // since items can move after binding; NO_POSITION means the holder no longer
                    // maps to an item.
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    listener.onImageSelected(paths.get(position));
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public void onViewRecycled(PhotoViewHolder holder) {

        // Cancels or frees this view's load so a recycled cell does not receive an image meant for
        // its earlier position.
        imageLoader.clear(holder.photoView);

        super.onViewRecycled(holder);
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView photoView;

        public PhotoViewHolder(View view) {
            super(view);
            photoView = view.findViewById(R.id.iv_photo);
        }
    }
}
