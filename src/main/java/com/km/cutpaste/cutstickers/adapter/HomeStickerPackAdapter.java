/*
 * Lists sticker packs; each row shows a bordered circular cover image, the pack name, a sticker
 * count, and edit, delete and share actions. Edit is handled here by opening EditStickerPackScreen
 * with the pack's name. Delete and share hand the pack's StickerItem to the
 * StickerPackActionListener given at construction. Cover images load straight from the item's file
 * path, and a recycled row has its image request cleared before reuse.
 */
package com.km.cutpaste.cutstickers.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.km.cutpaste.AppRequestManager;
import com.km.cutpaste.advanceedit.OnImageSelectedListener;
import com.km.cutpaste.cutstickers.EditStickerPackScreen;
import com.km.cutpaste.cutstickers.listener.StickerPackActionListener;
import com.km.cutpaste.gallerywithflicker.utils.NetworkUtils;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.CircularImageView;
import com.km.cutpaste.utimity.StickerItem;

import java.io.File;
import java.util.List;

public class HomeStickerPackAdapter
        extends RecyclerView.Adapter<HomeStickerPackAdapter.HomeStickerPackHolder>
{

    /**
     * Pack entries, one row each, held by reference, so changes the caller makes show once it
     * notifies the adapter.
     */
    private final List<StickerItem> packs;
    private OnImageSelectedListener clickListener = null;
    private int itemWidth;
    private LayoutInflater inflater;
    private AppRequestManager requestManager;
    private Context context;
    /**
     * May be null, in which case delete and share taps do nothing.
     */
    private StickerPackActionListener listener;

    public HomeStickerPackAdapter(Context context, AppRequestManager requestManager, List<StickerItem> photos, StickerPackActionListener listener) {
        this.packs = photos;
        this.requestManager = requestManager;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public HomeStickerPackHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = inflater.inflate(R.layout.adapter_home_sticker_packs, parent, false);
        return new HomeStickerPackHolder(view);
    }

    @Override
    public void onBindViewHolder(final HomeStickerPackHolder holder, final int position) {
        // The cover loads only when NetworkUtils.isValidContext accepts the view's context and the
        // item has a path; otherwise no request is made and the error drawable is not applied
        // either.
        if (NetworkUtils.isValidContext(holder.packImage.getContext())) {
            if (packs.get(position).getPath() != null) {
                requestManager.loadFile(new File(packs.get(position).getPath()))
                        .centerInside()
                        .optionalFitCenter()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)

                        .size(itemWidth, itemWidth)
                        .error(ContextCompat.getDrawable(context, R.drawable.ic_sticker_emoji))
                        .thumbnail(0.5f)
                        .into(holder.packImage);
            }
        }
        // Border colour and width are reapplied on every bind, so recycled rows look the same as
        // fresh ones.
        holder.packImage.setBorderColor(context.getResources().getColor(R.color.colorPrimary));
        holder.packImage.setBorderWidth(5);
        // The name and the stickers label are joined with a single space.
        holder.nameText.setText(packs.get(position).getName() + " " + context.getString(R.string.label_stickers));
        // Displays one less than getCount(), so a pack whose count is 5 reads as 4 followed by the
        // stickers label.
        holder.countText.setText((packs.get(position).getCount() - 1) + " " + context.getString(R.string.label_stickers));

        holder.editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the edit screen with the pack name under extra_sticker_pack_name, looked
                // up at tap time from the bound position.
                Intent intent = new Intent(context, EditStickerPackScreen.class);
                intent.putExtra("extra_sticker_pack_name", packs.get(position).getName());
                context.startActivity(intent);
            }
        });

        holder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener!=null){
                    // Passes the whole StickerItem for the bound position, not just its name.
                    listener.onDelete(packs.get(position));
                }

            }
        });

        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener!=null){
                    listener.onShare(packs.get(position));
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return packs.size();
    }

    @Override
    public void onViewRecycled(HomeStickerPackHolder holder) {
        // Clears the cover's image request before the holder is reused, so a load still in flight
        // does not appear in another pack's row.
        requestManager.clear(holder.packImage);
        super.onViewRecycled(holder);
    }

    public static class HomeStickerPackHolder
            extends RecyclerView.ViewHolder
    {
        private CircularImageView packImage;
        private AppCompatImageView shareButton;
        private TextView nameText;
        private TextView countText;
        private TextView editText;
        private TextView deleteText;

        public HomeStickerPackHolder(final View itemView) {

            super(itemView);
            this.packImage = itemView.findViewById(R.id.imagePhoto);
            this.shareButton = itemView.findViewById(R.id.imageshare);
            this.nameText = itemView.findViewById(R.id.txt_sticker_pack_name);
            this.countText = itemView.findViewById(R.id.txt_sticker_count);
            this.editText = itemView.findViewById(R.id.txtEdit);
            this.deleteText = itemView.findViewById(R.id.txtDelete);
        }
    }

}
