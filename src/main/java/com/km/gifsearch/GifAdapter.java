/*
 * Binds a list of GIF results to grid cells and loads the small GIF URL from each item's first
 * media entry into the cell's image through the shared request manager. That request is cleared
 * when the cell is recycled. A tap reaches the registered listener only when a listener is set and
 * either the purchase check passes or the web-search preference check returns false. The tapped
 * item is looked up by the holder's adapter position at the moment of the tap, not the position it
 * was bound at.
 */
package com.km.gifsearch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.km.cutpaste.AppRequestManager;
import com.km.cutpaste.gallerywithflicker.utils.NetworkUtils;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.PreferenceHelper;
import com.km.gifsearch.model.GifResult;
import com.km.inapppurchase.InAppPurchaseHelper;

import java.util.List;

public class GifAdapter extends RecyclerView.Adapter<GifAdapter.PhotoViewHolder>
{

    /**
     * Held by reference as passed in, never copied, so getItemCount and tap lookups always read
     * the caller's current list contents.
     */
    private final List<GifResult> items;
    /**
     * Stays null until setOnItemClickListener is called; while it is null every tap is ignored.
     */
    private OnItemClickListener listener = null;
    private int spanCount = 3;
    private AppRequestManager requestManager;
    private LayoutInflater inflater;

    private int[] placeholderIds = {
            R.drawable.blurimage1,
            R.drawable.blurimage2,
            R.drawable.blurimage3
    };
    private Context context;

    public GifAdapter(final Context context, final AppRequestManager requestManager, List<GifResult> items){
        this.items = items;
        this.requestManager = requestManager;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public GifAdapter(final Context context, final AppRequestManager requestManager, List<GifResult> items, int spanCount) {
        this(context, requestManager, items);
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.__unsplash_item_photo, parent, false);
        return new PhotoViewHolder(itemView);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final PhotoViewHolder holder, int position)
    {
        NetworkUtils.isValidContext(holder.imageView.getContext());
        // Each item must have at least one media entry with a small GIF; get(0) throws on an empty
        // media list. The loader drawable shows until the GIF arrives.
        requestManager.load(items.get(position).getMedia().get(0).getNanoGif().getUrl())
                .placeholder(R.drawable.ic_loader_01)
                .into(holder.imageView);

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null &&
                        (InAppPurchaseHelper.hasPurchased(context) || PreferenceHelper.canShowWebSearch(context) == false )) {
                    // The position is read at tap time because the holder may have moved or been
                    // rebound since binding. NO_POSITION or an index past the end of the list is
                    // dropped rather than passed on.
                    int position1 = holder.getAdapterPosition();
                    if (position1 == RecyclerView.NO_POSITION || position1 >= items.size()) {
                        return;
                    }
                    listener.onItemClick(items.get(position1));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onViewRecycled(PhotoViewHolder holder) {
        // Clears the request manager's hold on this image before the cell is reused for another
        // item, so a load meant for the old item is not left attached to it.
        requestManager.clear(holder.imageView);
        super.onViewRecycled(holder);
    }

    public interface OnItemClickListener {
        void onItemClick(GifResult gifResult);
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {

        /**
         * Target view for the GIF and the tap listener, looked up once when the holder is created.
         */
        private AppCompatImageView imageView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_photo);
        }
    }

}
