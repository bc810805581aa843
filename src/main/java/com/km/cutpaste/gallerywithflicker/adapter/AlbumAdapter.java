/*
 * Shows albums in a RecyclerView grid, with a square thumbnail loaded from a local file, the album
 * title and a dark gradient overlay in each cell. The constructors work out a square cell side
 * from the screen width and span count. onBindViewHolder passes that size, the shared request
 * manager and the click listener to the holder's bindAlbum. onViewRecycled clears the image
 * request when a cell is recycled. When no request manager is given, both binding and clearing
 * fall back to GlideUtils.with for the view's context, and clicks go to the listener set through
 * setClickListener, if there is one.
 */
package com.km.cutpaste.gallerywithflicker.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.km.cutpaste.AppRequestManager;
import com.km.cutpaste.GlideUtils;
import com.km.cutpaste.gallerywithflicker.bean.Album;
import com.km.cutpaste.gallerywithflicker.listener.AlbumClickListener;
import com.km.cutpaste.gallerywithflicker.utils.NetworkUtils;
import com.km.cutpaste.utim.R;

import java.io.File;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

    public static class AlbumViewHolder extends RecyclerView.ViewHolder {
        /**
         * Fades from fully transparent at the top to opaque black at the bottom; each holder
         * creates its own instance.
         */
        private Drawable gradientOverlay = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x0, 0xff000000});
        private AppCompatImageView imageView;
        private TextView nameView;
        private AppCompatImageView gradientView;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_photo);
            nameView = itemView.findViewById(R.id.albumName);
            gradientView = itemView.findViewById(R.id.imageViewgradient);
        }

        void bindAlbum(AppRequestManager requestManager, int columnWidth, final Album album, final AlbumClickListener listener) {
            // An image is requested only when a network is reported and the album has a non-empty
            // thumbnail path. Otherwise no load starts, but the title, overlay and click handler
            // are still set.
            if (NetworkUtils.isNetworkAvailable(imageView.getContext()) && !TextUtils.isEmpty(album.getThumbnail())) {
                AppRequestManager glide;
                if (requestManager == null) {
                    glide = GlideUtils.with(imageView.getContext());
                } else {
                    glide = requestManager;
                }
                // Asks for a square of the column width; for example, a 1080 px wide screen with 3
                // columns gives 360 x 360.
                glide.loadFile(new File(album.getThumbnail()))
                        .centerInside()
                        .optionalFitCenter()
                        .thumbnail(0.5f)
                        .size(columnWidth, columnWidth)
                        .error(R.drawable.ic_loader_01)
                        .into(imageView);
            }
            nameView.setText(album.getTitle());
            gradientView.setBackgroundDrawable( gradientOverlay );
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The listener is captured when the cell is bound, so a listener set later
                    // only reaches cells bound after that.
                    if (listener != null) {
                        listener.onAlbumClick(album);
                    }
                }
            });
        }
    }

    private final List<Album> albums;

    private AlbumClickListener clickListener = null;
    private AppRequestManager requestManager;
    private LayoutInflater inflater;
    /**
     * Default of 3 used by the private constructor before the public one applies the caller's
     * value.
     */
    private int spanCount = 3;
    private int columnWidth;

    private AlbumAdapter(Context context, AppRequestManager requestManager, List<Album> photos) {
        this.albums = photos;
        this.requestManager = requestManager;
        inflater = LayoutInflater.from(context);
        updateColumnWidth(context, spanCount);
    }

    public AlbumAdapter(Context context, AppRequestManager requestManager, List<Album> photos, int spanCount) {
        this(context, requestManager, photos);
        // Recomputes the column width with the caller's span count, replacing the value the
        // private constructor computed with the default of 3.
        updateColumnWidth(context, spanCount);
    }

    private void updateColumnWidth(Context context, int spanCount) {
        this.spanCount = spanCount;
        WindowManager wm = (WindowManager) context.getSystemService( Context.WINDOW_SERVICE );
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // Integer division drops the remainder, so 1000 / 3 gives 333. A span count of 0 throws
        // ArithmeticException.
        columnWidth = displayMetrics.widthPixels / spanCount;
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.__gallery_item_album, parent, false);
        AlbumViewHolder holder = new AlbumViewHolder(itemView);
        return holder;
    }

    public void setClickListener(AlbumClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        // Looks up the album by the holder's adapter position, not by the position argument.
        holder.bindAlbum(requestManager, columnWidth, albums.get(holder.getAdapterPosition()), clickListener);
    }

    @Override public int getItemCount() {
        return albums.size();
    }

    // Clears the image request held by this holder.
    @Override
    public void onViewRecycled(AlbumViewHolder holder) {
        // Clears through the same source of request manager that bindAlbum used to load, so the
        // pending load for this view is the one cancelled.
        if (requestManager == null) {
            GlideUtils.with(holder.imageView.getContext()).clear(holder.imageView);
        } else {
            requestManager.clear(holder.imageView);
        }
        super.onViewRecycled(holder);
    }
}
