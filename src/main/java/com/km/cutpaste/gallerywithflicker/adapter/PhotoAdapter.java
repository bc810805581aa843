/*
 * Shows BackgroundImage items as a grid of square thumbnails whose URLs are built from a shared
 * base path, and reports the tapped item to an OnBackgroundClickListener. Cell size comes from the
 * screen width divided by the span count, 3 unless the five-argument constructor is used. Loading
 * happens in onBindViewHolder when a network is reported, and onViewRecycled clears it.
 */
package com.km.cutpaste.gallerywithflicker.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.km.cutpaste.AppRequestManager;
import com.km.cutpaste.gallerywithflicker.bean.BackgroundImage;
import com.km.cutpaste.gallerywithflicker.listener.OnBackgroundClickListener;
import com.km.cutpaste.gallerywithflicker.utils.NetworkUtils;
import com.km.cutpaste.utim.R;

import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView imageView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_photo);
        }
    }

    private final List<BackgroundImage> photos;
    /**
     * Prefix joined to each item's thumbnail to form the address that is loaded.
     */
    private final String basePath;

    private OnBackgroundClickListener clickListener = null;
    private AppRequestManager requestManager;
    private LayoutInflater inflater;
    private int spanCount = 3;
    private int columnWidth;

    public PhotoAdapter(Context context, AppRequestManager requestManager, String basePath, List<BackgroundImage> photos) {
        this.basePath = basePath;
        this.photos = photos;
        this.requestManager = requestManager;
        inflater = LayoutInflater.from(context);
        updateColumnWidth(context, spanCount);
    }

    public PhotoAdapter(Context context, AppRequestManager requestManager, String basePath, List<BackgroundImage> photos, int spanCount) {
        this(context, requestManager, basePath, photos);
        // Replaces the width that the delegated constructor computed with the default of 3.
        updateColumnWidth(context, spanCount);
    }

    private void updateColumnWidth(Context context, int spanCount) {
        this.spanCount = spanCount;
        WindowManager wm = (WindowManager) context.getSystemService( Context.WINDOW_SERVICE );
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // For example, 720 px / 3 = 240 px, so thumbnails are requested at 240 x 240.
        columnWidth = displayMetrics.widthPixels / spanCount;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.__gallery_item_photo, parent, false);
        PhotoViewHolder holder = new PhotoViewHolder(itemView);
        return holder;
    }

    public void setClickListener(OnBackgroundClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onBindViewHolder(final PhotoViewHolder holder, int position) {

        if (NetworkUtils.isNetworkAvailable(holder.imageView.getContext())) {
            // Plain concatenation with no separator added: basePath "bg/" and thumbnail "a.jpg"
            // load "bg/a.jpg", so basePath has to carry any slash itself.
            requestManager.load(basePath + photos.get(position).thumbnail)
                    .centerInside()
                    .optionalFitCenter()
                    .thumbnail(0.5f)
                    .size(columnWidth, columnWidth)
                    .error(R.drawable.ic_loader_01)
                    .into(holder.imageView);
        }

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (clickListener != null) {
                    // The position is read when the tap happens, so inserts or removals since
                    // binding are taken into account. NO_POSITION, seen while the holder is being
                    // removed or a layout is pending, ends the tap without a callback.
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    clickListener.onBackgroundClick(photos.get(position));
                }
            }
        });
    }

    @Override public int getItemCount() {
        return photos.size();
    }

    // Clears the image request held by this holder.
    @Override
    public void onViewRecycled(PhotoViewHolder holder) {
        // Stops a pending load from finishing into a view that is being reused.
        requestManager.clear(holder.imageView);
        super.onViewRecycled(holder);
    }
}
