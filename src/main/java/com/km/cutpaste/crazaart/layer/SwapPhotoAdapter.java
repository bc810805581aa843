/*
 * Lists collage items with a CustomView preview and a swap button, sharing the selection kept in
 * CollageSession with the layer list. Tapping the preview selects the item, and a double tap also
 * requests editing it. The swap button selects the item and hands it to the swap listener. Every
 * selection change rebinds all rows so the red border follows the selected item.
 */
package com.km.cutpaste.crazaart.layer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import com.km.cutpaste.crazaart.cache.CollageSession;
import com.km.cutpaste.crazaart.layer.listener.LayerActionListener;
import com.km.cutpaste.crazaart.layer.listener.OnLayerSelectListener;
import com.km.cutpaste.crazaart.layer.listener.OnLayerEditListener;
import com.km.cutpaste.crazaart.layer.listener.OnLayerSwapListener;
import com.km.cutpaste.utim.R;

import java.util.List;

public class SwapPhotoAdapter extends RecyclerView.Adapter<SwapPhotoAdapter.SwapPhotoViewHolder> {

    private final List<Object> items;
    private final OnLayerEditListener selectionListener;
    private OnLayerSwapListener swapListener;
    private OnLayerSelectListener selectListener;
    private boolean swapMode = false;

    public SwapPhotoAdapter(Context context, List<Object> items, OnLayerSwapListener swapListener, OnLayerSelectListener selectListener, OnLayerEditListener selectionListener, boolean swapMode) {
        super();
        this.swapMode = swapMode;
        this.items = items;
        this.selectListener = selectListener;
        this.selectionListener = selectionListener;
        this.swapListener = swapListener;
    }

    @Override
    public SwapPhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_swap_photo, parent, false);
        return new SwapPhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SwapPhotoViewHolder holder, final int position) {
        // The position is captured at bind time; a changed list must be rebound before these
        // indices are used again.
        holder.customView.setCustomClickListener(new LayerActionListener() {
            @Override
            public void onDoubleTap() {
                CollageSession.getInstance().setSelection(items.get(position));
                selectListener.onLayerSelected(position);
                notifyDataSetChanged();
                selectionListener.onEditLayer(items.get(position));

            }

            @Override
            public void onSingleTap() {
                CollageSession.getInstance().setSelection(items.get(position));
                selectListener.onLayerSelected(position);
                notifyDataSetChanged();
            }
        });
        // Selection is matched by reference against the session's current selection.
        if (items.get(position) == CollageSession.getInstance().getSelection())
            holder.customView.setLayerSelected(true);
        else
            holder.customView.setLayerSelected(false);

        // Set up click listeners for buttons
        holder.swapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike a tap, the swap button does not call the select listener; it only updates
                // the session selection before handing the item over.
                CollageSession.getInstance().setSelection(items.get(position));
                notifyDataSetChanged();
                swapListener.onSwapLayer(items.get(position));

            }
        });


        // The "Background" label is always off in this list.
        holder.customView.setBackground(false);
        // setItem creates the stroke paint that the selection border needs, so it must run before
        // the row draws.
        holder.customView.setItem(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // ViewHolder class to hold the views for each item
    public class SwapPhotoViewHolder extends RecyclerView.ViewHolder {
        CustomView customView;
        AppCompatButton swapButton;

        public SwapPhotoViewHolder(View view) {
            super(view);

            customView = view.findViewById(R.id.icon);
            swapButton = view.findViewById(R.id.button_swap_photo);
        }
    }
}
