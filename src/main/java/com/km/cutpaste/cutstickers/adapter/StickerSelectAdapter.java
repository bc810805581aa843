/*
 * Presents stickers for selection, with a checkbox per cell and a tile at position 0 that asks the
 * caller to add a sticker. Selection lives in each StickerItem's selected flag. Toggling a
 * checkbox, or tapping the photo, writes that flag and recounts selected items into a supplied
 * TextView, combined with a count held statically by CreateStickerPackActivity. Because each bind
 * reads the flag back into the checkbox, selection survives scrolling and recycling. Only the
 * six-argument constructor supplies the column count, count label and add listener that these
 * steps rely on.
 */
package com.km.cutpaste.cutstickers.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dexati.adclient.AdClientInfo;
import com.dexati.adclient.AdManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.km.cutpaste.AppRequestManager;
import com.km.cutpaste.advanceedit.OnImageSelectedListener;
import com.km.cutpaste.cutstickers.CreateStickerPackActivity;
import com.km.cutpaste.gallerywithflicker.utils.NetworkUtils;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.StickerItem;

import java.io.File;
import java.util.List;

public class StickerSelectAdapter
        extends RecyclerView.Adapter<StickerSelectAdapter.StickerSelectHolder>
{

    /**
     * Index 0 is a placeholder behind the add tile and stickers fill the rest; their selected
     * flags are the adapter's only selection state.
     */
    private final List<StickerItem> items;
    private OnImageSelectedListener clickListener = null;
    /**
     * Set only by the six-argument constructor, and called without a null check when the add tile
     * is tapped.
     */
    private OnAddListener addListener;
    private int columns = 3;
    private int itemWidth;
    private LayoutInflater inflater;
    private AppRequestManager requestManager;
    private Context context;
    /**
     * Set only by the six-argument constructor; updateSelectedCount writes into it on every
     * checkbox change.
     */
    private TextView countText;

    public StickerSelectAdapter(Context context, AppRequestManager requestManager, List<StickerItem> photos) {
        this.context = context;
        this.items = photos;
        this.requestManager = requestManager;
        this.inflater = LayoutInflater.from(context);
        setColumns(context, this.columns);

    }

    /**
     * Delegates to the three-argument constructor, which sizes for 3 columns, then recomputes
     * itemWidth for spanCount, so 1080 px with spanCount 4 gives 270.
     */
    public StickerSelectAdapter(Context context, AppRequestManager requestManager, List<StickerItem> photos, int spanCount, TextView countText, OnAddListener onAddListener) {
        this(context, requestManager, photos);
        this.context = context;
        setColumns(context, spanCount);
        this.countText = countText;
        this.addListener = onAddListener;
    }

    /**
     * Stores the column count and sets itemWidth to the display's pixel width divided by it,
     * truncated by integer division.
     */
    private void setColumns(Context context, int columns) {
        this.columns = columns;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        itemWidth = displayMetrics.widthPixels / columns;
    }

    @Override
    public StickerSelectHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = inflater.inflate(R.layout.adapter_stickerpack, parent, false);
        return new StickerSelectHolder(view);
    }

    public void setClickListener(OnImageSelectedListener clickListener) {
       this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(final StickerSelectHolder holder, final int position) {

        // Computed on every bind but used only by sticker cells.
        boolean isConnected = NetworkUtils.isValidContext(holder.photo.getContext());
        // The first cell is the "add sticker" tile, the rest are stickers
        if (position == 0) {
            holder.addStickerLayout.setVisibility(View.VISIBLE);
            holder.photo.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.GONE);
            holder.addStickerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addListener.onAdd(position);
                }
            });
            // Re-evaluated on each bind, so the tile's icon follows ad availability every time it
            // is rebound.
            if (!AdClientInfo.isAdFree(context)&&AdManager.isVideoAdAvailable()) {
                holder.fabHome.setImageResource(R.drawable.emoji_sticker_video);
            }else {
                holder.fabHome.setImageResource(R.drawable.ic_sticker_emoji);
            }
        }else {
            holder.photo.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.addStickerLayout.setVisibility(View.GONE);
            if (isConnected) {

                // The image is fetched as an itemWidth square, bypassing the memory cache; on failure the
                // loader drawable is shown.
                requestManager.loadFile(new File(items.get(position).getPath()))
                        .centerInside()
                        .optionalFitCenter()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)

                        .size(itemWidth, itemWidth)
                        .error(R.drawable.ic_loader_01)
                        .thumbnail(0.5f)
                        .into(holder.photo);
            }

            // The listener is replaced before setChecked so that restoring state on a recycled
            // holder writes into this position's item rather than the one it was last bound to.
            // The write stores the value just read, so in effect it only refreshes the count.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    items.get(position).setSelected(isChecked);
                    updateSelectedCount();
                }
            });
            if (items.get(position).isSelected()) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            holder.photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles through the checkbox rather than the item, so the change listener
                    // updates both the flag and the count.
                    holder.checkBox.setChecked(!items.get(position).isSelected());
                }
            });
        }
    }

    /**
     * Scans the whole list, placeholder included, on every change, and shows the number of set
     * flags combined with CreateStickerPackActivity.selectedCount, followed by the selected label.
     */
    private void updateSelectedCount() {
        int selectedCount = 0;
        for (StickerItem item: items){
            if (item.isSelected()) {
                selectedCount = selectedCount+1;
            }
        }
        countText.setText(CreateStickerPackActivity.selectedCount + selectedCount +" "+ context.getString(R.string.selected));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onViewRecycled(StickerSelectHolder holder) {
        // Clears the photo's request so a late load cannot fill a holder already rebound
        // elsewhere.
        requestManager.clear(holder.photo);
        super.onViewRecycled(holder);
    }

    public static class StickerSelectHolder
            extends RecyclerView.ViewHolder
    {
        private AppCompatImageView photo;
        private CheckBox checkBox;
        private LinearLayout addStickerLayout;
        private FloatingActionButton fabHome;

        public StickerSelectHolder(final View itemView) {

            super(itemView);
            this.photo = itemView.findViewById(R.id.iv_photo);
            this.checkBox = itemView.findViewById(R.id.checkboxSelect);
            this.addStickerLayout = itemView.findViewById(R.id.layout_add_sticker);
            this.fabHome = itemView.findViewById(R.id.fabHome);
        }
    }

    /**
     * Callback carrying an adapter position; here the add tile calls it with 0.
     */
    public interface OnAddListener {
        void onAdd(int position);
    }
}
