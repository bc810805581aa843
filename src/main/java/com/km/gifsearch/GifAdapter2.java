/*
 * Binds a list of SearchItem entries to grid cells that each show an image, loaded with a
 * placeholder, and the item's name, and reports a tapped item to one registered listener. The
 * shared AppRequestManager starts a load on each bind and clears the view on recycle. A tap
 * reaches the listener only when one is set and either hasPurchased is true or canShowWebSearch is
 * false.
 */
package com.km.gifsearch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.km.cutpaste.AppRequestManager;
import com.km.cutpaste.gallerywithflicker.utils.NetworkUtils;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.PreferenceHelper;
import com.km.gifsearch.model.SearchItem;
import com.km.inapppurchase.InAppPurchaseHelper;

import java.util.List;

public class GifAdapter2 extends RecyclerView.Adapter<GifAdapter2.GifViewHolder> {
    private final List<SearchItem>items;
    private LayoutInflater inflater;
    /**
     * Null until setListener is called; taps are dropped while it stays null.
     */
    private OnGifClickListener listener = null;
    private int columnCount=3;
    private AppRequestManager imageLoader;
    private Context context;

    public GifAdapter2 (Context context, AppRequestManager imageLoader, List<SearchItem>items){
        this.items = items;
        this.imageLoader = imageLoader;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    // the column count is not used
    public GifAdapter2 (Context context, AppRequestManager imageLoader, List<SearchItem>items, int columns){
        this(context, imageLoader, items);
    }

    @NonNull
    @Override
    public GifViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.__gif_item_photo,parent,false);
        GifViewHolder holderPhoto = new GifViewHolder(itemView);
        return holderPhoto;
    }

    public void setListener(OnGifClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull final GifViewHolder holder, final int position) {
        NetworkUtils.isValidContext(holder.imageView.getContext());
        // The placeholder drawable stays in the view until the loader delivers the image named by
        // getImage.
        imageLoader.load(items.get(position).getImage()).placeholder(R.drawable.ic_loader_01).into(holder.imageView);
        holder.nameView.setText(items.get(position).getName());

        holder.imageView.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (listener != null)
                {
                    if (InAppPurchaseHelper.hasPurchased(context) || !PreferenceHelper.canShowWebSearch(context)){
                        // Reads the holder's position at tap time instead of the captured bind
                        // position, since items can move after binding; NO_POSITION means the
                        // holder has no current item, so the tap is ignored.
                        int itemIndex = holder.getAdapterPosition();
                        if (itemIndex == RecyclerView.NO_POSITION) {
                            return;
                        }
                        listener.onGifSelected(items.get(itemIndex));
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public  void onViewRecycled(@NonNull GifViewHolder holder){
        // Clears this view through the same loader that filled it in onBindViewHolder, before the
        // holder is handed to another item.
        imageLoader.clear(holder.imageView);
        super.onViewRecycled(holder);
    }

    /**
     * Looks up the image and name views once per inflated cell, so each bind reuses them.
     */
    public static class GifViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView imageView;
        private TextView nameView;
        public GifViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.it_iv_image);
            nameView = itemView.findViewById(R.id.it_tv_name);
        }
    }

    public interface OnGifClickListener {
        void onGifSelected(SearchItem item);
    }
}
