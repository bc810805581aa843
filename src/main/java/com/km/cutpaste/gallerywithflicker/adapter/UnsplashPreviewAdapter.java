/*
 * Shows search results as a grid in which a limited list without a purchase becomes a teaser. In
 * that mode getItemCount reports 10 cells, each showing a randomly picked blurred placeholder, and
 * taps show a free-limit toast instead of reaching the listener. When InAppPurchaseHelper reports
 * a purchase, or limited is false, cells load real thumbnails and taps report the item. The
 * purchase check runs again on every count, bind and click, so the adapter follows the current
 * purchase state whenever it is queried again.
 */
package com.km.cutpaste.gallerywithflicker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.km.cutpaste.AppRequestManager;
import com.km.cutpaste.gallerywithflicker.bean.SearchImageItem;
import com.km.cutpaste.gallerywithflicker.listener.PhotoClickListener;
import com.km.cutpaste.gallerywithflicker.utils.NetworkUtils;
import com.km.cutpaste.utim.R;
import com.km.inapppurchase.InAppPurchaseHelper;

import java.util.List;
import java.util.Random;

public class UnsplashPreviewAdapter  extends RecyclerView.Adapter<UnsplashPreviewAdapter.UnsplashPreviewViewHolder> {

    public static class UnsplashPreviewViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView imageView;

        public UnsplashPreviewViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_photo);
        }
    }

    private final List<SearchImageItem> photos;

    private PhotoClickListener clickListener = null;
    private AppRequestManager requestManager;
    private LayoutInflater inflater;
    private Context context;
    private int spanCount = 3;
    /**
     * Pool the teaser cells draw from.
     */
    private int[] placeholderIds = {R.drawable.blurimage1, R.drawable.blurimage2, R.drawable.blurimage3};
    private boolean limited;

    public UnsplashPreviewAdapter(Context context, AppRequestManager requestManager, List<SearchImageItem> photos, boolean limited) {
        this.limited = limited;
        this.photos = photos;
        this.requestManager = requestManager;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }


    @Override
    public UnsplashPreviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.__unsplash_item_photo, parent, false);
        UnsplashPreviewViewHolder holder = new UnsplashPreviewViewHolder(itemView);
        return holder;
    }

    public void setClickListener(PhotoClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onBindViewHolder(final UnsplashPreviewViewHolder holder, int position) {

        boolean networkAvailable = NetworkUtils.isNetworkAvailable(holder.imageView.getContext());
        if (limited && !InAppPurchaseHelper.hasPurchased(context)) {
            // A new Random on each bind, so a recycled cell can show a different placeholder. With
            // three ids, nextInt(3) yields 0, 1 or 2.
            holder.imageView.setImageResource(placeholderIds[new Random().nextInt(placeholderIds.length)]);

        } else {
            // Real thumbnails load only when a network is reported.
            if (networkAvailable) {
                requestManager.load(photos.get(position).getThumbnail())
                        .error(R.drawable.ic_loader_01)
                        .into(holder.imageView);
            }
        }

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The toast appears whenever any of these checks fails, including an empty list or
                // no listener, not only when the limit applies.
                if (photos != null && photos.size() > 0 && clickListener != null &&
                        (InAppPurchaseHelper.hasPurchased(context) || !limited)) {
                    // Looked up at tap time; a NO_POSITION holder ends the tap without a callback.
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    clickListener.onPhotoClick(photos.get(position));

                } else {
                    Toast.makeText(context, context.getString(R.string.free_limit_is_over),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // Without a purchase a limited list shows a fixed number of placeholder items.
    @Override public int getItemCount() {
        if (limited && !InAppPurchaseHelper.hasPurchased(context)) {
            // Ten is returned even when photos holds fewer items. In this mode binding and tapping
            // never read photos, so no index goes out of range.
            return 10;
        }
        return photos.size();
    }

    // Clears the image request held by this holder.
    @Override
    public void onViewRecycled(UnsplashPreviewViewHolder holder) {
        // Also runs for placeholder cells, where there may be no request to clear.
        requestManager.clear(holder.imageView);
        super.onViewRecycled(holder);
    }
}
