/*
 * Lists search results as a thumbnail with a title, and passes the tapped item's position and full
 * photo URL to an OnItemClickListener. Thumbnails load through the app's Glide request manager
 * with caching on, and only while a network is reported available. Recycling clears the image
 * view. On construction it also works out a column width by dividing the screen width by
 * columnCount.
 */
package com.km.cutpaste.facecrop.a;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.km.cutpaste.AppRequestManager;
import com.km.cutpaste.GlideUtils;
import com.km.cutpaste.gallerywithflicker.bean.SearchImageItem;
import com.km.cutpaste.gallerywithflicker.utils.NetworkUtils;
import com.km.cutpaste.utim.R;

import java.util.ArrayList;

public class RecentAdapter extends RecyclerView.Adapter<RecentAdapter.RecentViewHolder> {

    /**
     * Optional; taps do nothing while it is null.
     */
    private OnItemClickListener listener = null;
    private ArrayList<SearchImageItem> items;
    private int columnCount = 3;
    private AppRequestManager imageLoader;
    private LayoutInflater inflater;
    /**
     * Screen width in pixels divided by the column count; 1080 px over 3 columns gives 360.
     */
    private int columnWidth;
    private Context context;

    public RecentAdapter(Context context,
                         ArrayList<SearchImageItem> items,
                         AppRequestManager imageRetriever) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Reads the display before the null check below, so context must be non-null.
        setColumnCount(context, columnCount);
        if (context != null) {
            this.imageLoader = GlideUtils.with(context);
        }
        // Items are kept by reference and read by position on each bind and tap.
        this.items = items;
    }

    /**
     * Uses the default display's full width, not the list's width; integer division drops the
     * remainder, so 1000 / 3 gives 333.
     */
    private void setColumnCount(Context context, int columnCount) {
        this.columnCount = columnCount;
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        columnWidth = metrics.widthPixels / columnCount;
    }

    public RecentAdapter.RecentViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_categories_items, parent, false);
        return new RecentAdapter.RecentViewHolder(view);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void bindItem(final RecentAdapter.RecentViewHolder holder, final int position) {
        holder.image.setVisibility(View.VISIBLE);
        if (NetworkUtils.isNetworkAvailable(holder.image.getContext())) {
            // Loads the thumbnail URL, fitted inside 100 by 100 with the memory cache and full
            // disk caching on; ic_loader_01 shows on failure, and a half-size thumbnail may show
            // first.
            imageLoader.load(items.get(position).getThumbnail())
                    .centerInside()
                    .optionalFitCenter()
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .size(100,100)
                    .error(R.drawable.ic_loader_01)
                    .thumbnail(0.5f)
                    .into(holder.image);
        }
        // The title is set whether or not an image load was started.
        holder.name.setText(items.get(position).getTitle());
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reports the full photo URL, not the thumbnail, with the position captured at
                    // bind time.
                    listener.onItemClick(position, items.get(position).getPhotoURL());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void recycleItem(final RecentAdapter.RecentViewHolder holder) {
        // Clears the image view before the holder is reused.
        if (imageLoader != null) {
            imageLoader.clear(holder.image);
        }
        super.onViewRecycled(holder);
    }

    @Override
    public RecentAdapter.RecentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecentAdapter.RecentViewHolder holder) {
        recycleItem(holder);
    }

    @Override
    public void onBindViewHolder(RecentAdapter.RecentViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Receives the bound position and the item's full photo URL.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, String photoUrl);
    }

    public static class RecentViewHolder extends RecyclerView.ViewHolder {

        private AppCompatImageView image;
        private TextView name;

        public RecentViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.image_cover_recent);
            name = itemView.findViewById(R.id.txt_name);

        }
    }
}
