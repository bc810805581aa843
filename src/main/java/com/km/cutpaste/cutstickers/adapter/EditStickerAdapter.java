/*
 * Shows a pack's stickers in a grid for editing, with one trailing cell that opens the sticker
 * creation screen. Each sticker cell loads its image file as a square whose edge comes from the
 * screen width and the column count. Each sticker cell also has a remove button, and a tap on it
 * is reported by position to the listener set through setRemoveListener. The adapter never changes
 * the list itself; removal is left to whoever owns that listener and the list. The add cell
 * refuses to open the creation screen once the pack is full, and otherwise passes along the pack
 * name given at construction.
 */
package com.km.cutpaste.cutstickers.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.km.cutpaste.AppRequestManager;
import com.km.cutpaste.advanceedit.OnImageSelectedListener;
import com.km.cutpaste.cutstickers.CreateStickerPackActivity;
import com.km.cutpaste.cutstickers.config.StickerLimits;
import com.km.cutpaste.gallerywithflicker.utils.NetworkUtils;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.StickerItem;

import java.io.File;
import java.util.List;

public class EditStickerAdapter
        extends RecyclerView.Adapter<EditStickerAdapter.EditStickerHolder>
{

    /**
     * Sticker entries in grid order; the final entry is a placeholder for the add cell rather than
     * a sticker, and getItemCount still counts it.
     */
    private final List<StickerItem> items;
    /**
     * Gets the position of a sticker whose remove button was tapped, despite the OnAddListener
     * type; it must be set through setRemoveListener before any such tap, since the click calls it
     * without a null check.
     */
    private OnAddListener removeListener;
    private OnImageSelectedListener clickListener=null;
    private int columns=3;
    /**
     * Edge in pixels of the square each sticker is requested at, set by setColumns.
     */
    private int itemWidth;
    private LayoutInflater inflater;
    private AppRequestManager requestManager;
    private Context context;
    private String packName;

    public EditStickerAdapter(Context context,AppRequestManager requestManager,List<StickerItem> photos,String packName) {
        this.items = photos;
        this.requestManager = requestManager;
        this.inflater = LayoutInflater.from(context);
        // Runs before this.context is assigned, so setColumns works from the parameter; with the
        // default of 3 columns it fixes itemWidth for the adapter's lifetime.
        setColumns(context,this.columns);
        this.context = context;
        this.packName = packName;
    }

    /**
     * Divides the default display's pixel width by the column count using integer division, so
     * 1080 px over 3 columns gives 360 and 1000 px gives 333.
     */
    private void setColumns(Context context, int columns) {
        this.columns = columns;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        itemWidth = displayMetrics.widthPixels / columns;
    }

    @Override
    public EditStickerHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = inflater.inflate(R.layout.adapter_edit_stickerpack, parent, false);
        return new EditStickerHolder(view);
    }

    @Override
    public void onBindViewHolder(final EditStickerHolder holder, final int position) {
        // The last cell is the "add" button, all others are stickers
        if (position!=items.size()-1) {
            // Sticker cells load only while the view can still take them, bypassing the memory cache.
            if (NetworkUtils.isValidContext(holder.photo.getContext())) {
                // Disk caching is also off, so every bind reads the file again; the request asks
                // for an itemWidth square and a half-size thumbnail first.
                requestManager.loadFile(new File(items.get(position).getPath()))
                        .centerInside()
                        .optionalFitCenter()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)

                        .size(itemWidth, itemWidth)
                        .error(R.drawable.ic_loader_01)
                        .thumbnail( 0.5f)
                        .into(holder.photo);
            }
            // Visibility is set in both branches because a holder can be reused between sticker
            // cells and the add cell.
            holder.photo.setVisibility(View.VISIBLE);
            holder.removeButton.setVisibility(View.VISIBLE);

            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  // Reports the position captured when this cell was bound.
                  removeListener.onAdd(position);
                }
            });
            holder.addButton.setVisibility(View.GONE);
        }else {
            holder.addButton.setVisibility(View.VISIBLE);
            holder.removeButton.setVisibility(View.GONE);
            holder.photo.setVisibility(View.GONE);
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The list holds one extra entry for the add button
                    if (items.size()>=StickerLimits.maxStickersPerPack+1) {
                        // Opening the create screen is blocked once size minus 1 reaches
                        // maxStickersPerPack. For example, if maxStickersPerPack is N, a size of N + 1
                        // means N stickers plus the add entry.
                        Toast.makeText(context, R.string.txt_max_size_validation, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // The pack name goes under the extra_sticker_pack_name key.
                    Intent intent = new Intent(context, CreateStickerPackActivity.class);
                    intent.putExtra("extra_sticker_pack_name",packName);
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onViewRecycled(EditStickerHolder holder) {
        // Releases the image request on the view before the holder is reused, so a pending load
        // does not land in a cell now bound to another row.
        requestManager.clear(holder.photo);
        super.onViewRecycled(holder);
    }

    public static class EditStickerHolder
            extends RecyclerView.ViewHolder
    {
        private AppCompatImageView photo;
        private AppCompatImageView removeButton;
        private AppCompatImageView addButton;

        public EditStickerHolder(final View itemView) {

            super(itemView);
            this.photo = itemView.findViewById(R.id.iv_photo);
            this.removeButton = itemView.findViewById(R.id.imgClose);
            this.addButton = itemView.findViewById(R.id.imgAdd);
        }
    }

    public void setRemoveListener(OnAddListener removeListener) {
        this.removeListener = removeListener;
    }

    /**
     * Callback carrying an adapter position; this adapter uses it only for removal.
     */
    public interface OnAddListener {
        void onAdd(int position);
    }
}
