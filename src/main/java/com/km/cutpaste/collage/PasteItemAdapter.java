/*
 * RecyclerView adapter that shows one thumbnail per PasteItem, loading the item's file through the
 * shared requestManager and passing the item's path to an optional click listener. It keeps the
 * list it is given rather than a copy and reports that list's size directly.
 */
package com.km.cutpaste.collage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.km.cutpaste.AppRequestManager;
import com.km.cutpaste.gallerywithflicker.utils.NetworkUtils;
import com.km.cutpaste.paste.PasteItem;
import com.km.cutpaste.utim.R;

import java.io.File;
import java.util.ArrayList;

public class PasteItemAdapter extends RecyclerView.Adapter<PasteItemAdapter.ViewHolder> {
    private final ArrayList<PasteItem> items;
    private LayoutInflater inflater;
    /**
     * Null until setItemClickListener is called; rows bound while it is null ignore taps.
     */
    private CutPasteListFragment.ItemClickListener itemListener = null;
    private AppRequestManager requestManager;

    public PasteItemAdapter(Context context, AppRequestManager requestManager, ArrayList<PasteItem> items) {
        this.items = items;
        this.requestManager = requestManager;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View view = inflater.inflate(R.layout.item_horizontallist_paste, parent, false);
        return new ViewHolder(view);
    }

    public void setItemClickListener(CutPasteListFragment.ItemClickListener listener) {
        this.itemListener = listener;
    }

    @Override public void onBindViewHolder(ViewHolder holder, int position) {
        int intex = holder.getAdapterPosition();
        PasteItem pasteItem = items.get(intex);
        ((ViewHolder)holder).bind(requestManager, pasteItem, itemListener);
    }

    @Override public int getItemCount() {
        return items.size();
    }

    @Override public void onViewRecycled(ViewHolder holder) {
        // Clears the image request for the recycled thumbnail so a reused row does not keep
        // loading or showing the previous file.
        requestManager.clear(holder.thumbnail);
        super.onViewRecycled(holder);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView thumbnail;

        ViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.iv_photo);
        }

        void bind(AppRequestManager requestManager, final PasteItem pasteItem, final CutPasteListFragment.ItemClickListener listener) {
            // A thumbnail request starts only when NetworkUtils.isValidContext is true for the view's
            // context, even though the file is local.
            if (NetworkUtils.isValidContext(thumbnail.getContext())) {
                //load thumbnail
                requestManager.loadFile(new File(pasteItem.getPath())).centerInside().optionalFitCenter().thumbnail(0.5f)
						  .error(R.drawable.ic_loader_01).into(thumbnail);
            }
            // The click handler is set on every bind, replacing the one from the row's previous
            // item, and uses the listener passed at bind time; a null listener makes taps do
            // nothing.
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
					if (listener != null) {
						listener.onItemClick(pasteItem.getPath());
					}
                }
            });
        }
    }
}
