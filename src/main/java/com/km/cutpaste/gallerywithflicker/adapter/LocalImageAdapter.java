/*
 * Shows a grid of images from local file paths, each a square thumbnail that reports its path when
 * tapped. The constructors derive the cell side from the screen width and span count. Binding
 * loads the file through the request manager given by the caller, and recycling clears it. The
 * request manager is used without a null check in both places, so callers must supply one.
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
import com.km.cutpaste.gallerywithflicker.listener.LocalImageClickListener;
import com.km.cutpaste.gallerywithflicker.utils.NetworkUtils;
import com.km.cutpaste.utim.R;

import java.io.File;
import java.util.List;

public class LocalImageAdapter extends RecyclerView.Adapter<LocalImageAdapter.LocalImageViewHolder> {

    static class LocalImageViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView imageView;

        LocalImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_photo);
        }

        void bindImage(AppRequestManager requestManager, int columnWidth, final String path, final LocalImageClickListener listener) {
            // A load starts only when NetworkUtils reports a connection; the click handler is set
            // either way.
            if (NetworkUtils.isNetworkAvailable(imageView.getContext())) {
                requestManager.loadFile(new File(path))
                        .centerInside()
                        .optionalFitCenter()
                        .thumbnail(0.5f)
                        .size(columnWidth, columnWidth)
                        .error(R.drawable.ic_loader_01)
                        .into(imageView);
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (listener != null) {
                        // The path is passed back exactly as it sits in the list.
                        listener.onImageClick(path);
                    }
                }
            });
        }
    }

    private final List<String> paths;

    private LocalImageClickListener clickListener = null;
    private AppRequestManager requestManager;
    private LayoutInflater inflater;
    private int spanCount = 3;
    private int columnWidth;

    private LocalImageAdapter(Context context, AppRequestManager requestManager, List<String> photos) {
        this.paths = photos;
        this.requestManager = requestManager;
        inflater = LayoutInflater.from(context);
        // Computes the width with the default span of 3; the public constructor then recomputes it
        // with the caller's value.
        updateColumnWidth(context, spanCount);
    }

    public LocalImageAdapter(Context context, AppRequestManager requestManager, List<String> photos, int spanCount) {
        this(context, requestManager, photos);
        updateColumnWidth(context, spanCount);
    }

    private void updateColumnWidth(Context context, int spanCount) {
        this.spanCount = spanCount;
        WindowManager wm = (WindowManager) context.getSystemService( Context.WINDOW_SERVICE );
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // Example: 1080 px / 4 columns = 270 px per cell; any remainder is dropped, and a span of
        // 0 throws ArithmeticException.
        columnWidth = displayMetrics.widthPixels / spanCount;
    }

    @Override
    public LocalImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.__gallery_item_photo, parent, false);
        LocalImageViewHolder holder = new LocalImageViewHolder(itemView);
        return holder;
    }

    public void setClickListener(LocalImageClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onBindViewHolder(LocalImageViewHolder holder, int position) {
        // Reads the path at the holder's adapter position.
        holder.bindImage(requestManager, columnWidth, paths.get(holder.getAdapterPosition()), clickListener);
    }

    @Override public int getItemCount() {
        return paths.size();
    }

    // Clears the image request held by this holder.
    @Override
    public void onViewRecycled(LocalImageViewHolder holder) {
        // Cancels any load still aimed at this view so it cannot land in a cell that now shows
        // another item.
        requestManager.clear(holder.imageView);
        super.onViewRecycled(holder);
    }
}
