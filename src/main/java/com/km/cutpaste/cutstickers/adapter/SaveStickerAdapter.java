/*
 * Shows sticker image files as a grid of thumbnails and reports the path of any tapped thumbnail
 * to an OnImageSelectedListener. The list of paths is held by reference. Each cell's image loads
 * directly from its path, and the request is cleared when the cell is recycled.
 */
package com.km.cutpaste.cutstickers.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.km.cutpaste.AppRequestManager;
import com.km.cutpaste.advanceedit.OnImageSelectedListener;
import com.km.cutpaste.utim.R;

import java.io.File;
import java.util.List;

public class SaveStickerAdapter
        extends RecyclerView.Adapter<SaveStickerAdapter.SaveStickerHolder>
{

    /**
     * File paths, one per cell; the same string is what a tap hands to the listener.
     */
    private final List<String> paths;
    private OnImageSelectedListener clickListener=null;
    private int itemWidth;
    private LayoutInflater inflater;
    private AppRequestManager requestManager;

    public SaveStickerAdapter(Context context, AppRequestManager requestManager, List<String> path, OnImageSelectedListener clickListener) {
        this.paths = path;
        this.requestManager = requestManager;
        this.inflater = LayoutInflater.from(context);
        // Required, because every thumbnail tap calls it without a null check.
        this.clickListener = clickListener;
    }

    @Override
    public SaveStickerHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = inflater.inflate(R.layout.adapter_sticker_save_pack, parent, false);
        return new SaveStickerHolder(view);
    }

    @Override
    public void onBindViewHolder(final SaveStickerHolder holder, final int position) {

        // Unlike the other sticker adapters, this one loads regardless of connectivity. The
        // request still bypasses the memory cache, with the loader drawable on failure.
        requestManager.loadFile(new File(paths.get(position)))
                .centerInside()
                .optionalFitCenter()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)

                .size(itemWidth, itemWidth)
                .error(R.drawable.ic_loader_01)
                .thumbnail( 0.5f)
                .into(holder.photo);

        holder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the path at the position captured when the cell was bound.
                clickListener.onImageSelected(paths.get(position));
            }
        });

    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public void onViewRecycled(SaveStickerHolder holder) {
        // Drops the image request before the holder shows another path.
        requestManager.clear(holder.photo);
        super.onViewRecycled(holder);
    }

    public static class SaveStickerHolder
            extends RecyclerView.ViewHolder
    {
        private AppCompatImageView photo;

        public SaveStickerHolder(final View itemView) {

            super(itemView);
            this.photo = itemView.findViewById(R.id.iv_photo);
        }
    }
}
