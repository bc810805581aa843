/*
 * Shows image search results as a grid of thumbnails with a "photo by" caption under each, and
 * reports the tapped item to a PhotoClickListener. Tapping the caption opens the item's
 * description as a URI in another app through ACTION_VIEW. The list given to the constructor is
 * held directly, and replacePhotos refills that same list in place. Thumbnails load only when a
 * network is reported, and onViewRecycled clears them.
 */
package com.km.cutpaste.gallerywithflicker.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.km.cutpaste.AppRequestManager;
import com.km.cutpaste.gallerywithflicker.bean.SearchImageItem;
import com.km.cutpaste.gallerywithflicker.listener.PhotoClickListener;
import com.km.cutpaste.gallerywithflicker.utils.NetworkUtils;
import com.km.cutpaste.utim.R;

import java.util.ArrayList;
import java.util.List;

public class UnsplashPhotoAdapter  extends RecyclerView.Adapter<UnsplashPhotoAdapter.UnsplashPhotoViewHolder> {

    public static class UnsplashPhotoViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView imageView;
        private TextView authorView;

        public UnsplashPhotoViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_photo);
            authorView = itemView.findViewById(R.id.txt_author);
        }
    }

    private final List<SearchImageItem> photos;

    private PhotoClickListener clickListener = null;
    private AppRequestManager requestManager;
    private LayoutInflater inflater;
    private int spanCount = 3;
    private int columnWidth;
    /**
     * Kept for string lookups and for starting the caption's view intent.
     */
    private final Context context;

    public UnsplashPhotoAdapter(Context context, AppRequestManager requestManager, List<SearchImageItem> photos) {
        this.context = context;
        this.photos = photos;
        this.requestManager = requestManager;
        inflater = LayoutInflater.from(context);
        // Sets columnWidth from the default span of 3.
        updateColumnWidth(context, spanCount);
    }

    public UnsplashPhotoAdapter(Context context, AppRequestManager requestManager, List<SearchImageItem> photos,
                                int spanCount) {
        this(context, requestManager, photos);
    }

    private void updateColumnWidth(Context context, int spanCount) {
        this.spanCount = spanCount;
        WindowManager wm = (WindowManager) context.getSystemService( Context.WINDOW_SERVICE );
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        columnWidth = displayMetrics.widthPixels / spanCount;
    }

    @Override
    public UnsplashPhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.__unsplash_item_photo, parent, false);
        UnsplashPhotoViewHolder holder = new UnsplashPhotoViewHolder(itemView);
        return holder;
    }

    public void setClickListener(PhotoClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onBindViewHolder(final UnsplashPhotoViewHolder holder, final int position) {

        if (NetworkUtils.isNetworkAvailable(holder.imageView.getContext())) {
            // No size or scaling is requested here, unlike the other grids; the image is loaded as
            // the request manager's defaults allow.
            requestManager.load(photos.get(position).getThumbnail())
                    .error(R.drawable.ic_loader_01)
                    .into(holder.imageView);
        }

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (clickListener != null) {
                    // Read at tap time; NO_POSITION (holder leaving or layout pending) ends the
                    // tap without a callback.
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    clickListener.onPhotoClick(photos.get(position));
                }
            }
        });

        holder.authorView.setVisibility(View.VISIBLE);
        // The resource text is joined directly to the owner id with no separator added.
        holder.authorView.setText(context.getString(R.string.txt_photo_by) + photos.get(position).getPhotoOwnerId());
        holder.authorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The description is parsed as the URI to open, and the system picks an app that
                // handles ACTION_VIEW for it.
                String url = photos.get(position).getDescription();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                context.startActivity(i);
            }
        });

    }

    @Override public int getItemCount() {
        return photos.size();
    }

    // Clears the image request held by this holder.
    @Override
    public void onViewRecycled(UnsplashPhotoViewHolder holder) {
        requestManager.clear(holder.imageView);
        super.onViewRecycled(holder);
    }

    /**
     * Changes the list passed to the constructor in place, so that list must be mutable and
     * whoever else holds it sees the change. Nothing here tells the RecyclerView, so the caller
     * has to call a notify method afterwards. Passing the adapter's own list would empty it before
     * addAll runs.
     */
    public void replacePhotos(ArrayList<SearchImageItem> data) {
        photos.clear();
        photos.addAll(data);
    }
}
