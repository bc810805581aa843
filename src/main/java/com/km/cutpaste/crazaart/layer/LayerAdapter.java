/*
 * Binds a shared list of collage layers into rows, each with a CustomView preview and buttons to
 * move, delete, duplicate and edit the layer. Button clicks pass the bound position to the
 * matching listener. Preview taps and the edit button first store the layer as the selection in
 * CollageSession, then rebind every row so the selected layer's row shows a red border. Selection
 * is compared by reference. In boundary mode the last list entry is the fixed background layer: it
 * cannot be moved or deleted, and nothing can move below it.
 */
package com.km.cutpaste.crazaart.layer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.km.cutpaste.crazaart.cache.CollageSession;
import com.km.cutpaste.crazaart.layer.listener.LayerActionListener;
import com.km.cutpaste.crazaart.layer.listener.OnLayerDeleteListener;
import com.km.cutpaste.crazaart.layer.listener.OnLayerMoveUpListener;
import com.km.cutpaste.crazaart.layer.listener.OnLayerMoveDownListener;
import com.km.cutpaste.crazaart.layer.listener.OnLayerSelectListener;
import com.km.cutpaste.crazaart.layer.listener.OnLayerDuplicateListener;
import com.km.cutpaste.crazaart.layer.listener.OnLayerEditListener;
import com.km.cutpaste.utim.R;

import java.util.List;

public class LayerAdapter extends RecyclerView.Adapter<LayerAdapter.LayerViewHolder> {

    /**
     * Held by reference, not copied; after the owner changes it, the adapter must be notified so
     * that positions captured at bind time stay correct.
     */
    private final List<Object> layers;
    /**
     * Receives the layer to edit after a double tap or a press of the edit button.
     */
    private final OnLayerEditListener selectionListener;
    private OnLayerMoveUpListener upListener;
    private OnLayerMoveDownListener downListener;
    private OnLayerDeleteListener deleteListener;
    private OnLayerSelectListener selectListener;
    private OnLayerDuplicateListener duplicateListener;
    /**
     * When true, the last item is the background layer and gets the restricted button set.
     */
    private boolean boundaryMode = false;

    public LayerAdapter(Context context, List<Object> layers, OnLayerMoveUpListener upListener, OnLayerMoveDownListener downListener, OnLayerDeleteListener deleteListener, OnLayerSelectListener selectListener, OnLayerDuplicateListener duplicateListener, OnLayerEditListener selectionListener, boolean boundaryMode) {
        super();
        this.boundaryMode = boundaryMode;
        this.layers = layers;
        this.upListener = upListener;
        this.downListener = downListener;
        this.deleteListener = deleteListener;
        this.selectListener = selectListener;
        this.duplicateListener = duplicateListener;
        this.selectionListener = selectionListener;
    }

    @Override
    public LayerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
        return new LayerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LayerViewHolder holder, final int position) {
        // Listeners capture the position at bind time; after the list changes, rows must be
        // rebound for these indices to match.
        holder.customView.setCustomClickListener(new LayerActionListener() {
            @Override
            public void onDoubleTap() {
                // Single and double taps both select; a double tap also asks for editing, after
                // the rebind.
                CollageSession.getInstance().setSelection(layers.get(position));
                selectListener.onLayerSelected(position);
                // A full rebind is needed because the previously selected row, wherever it is in
                // the list, must drop its border.
                notifyDataSetChanged();
                selectionListener.onEditLayer(layers.get(position));

            }

            @Override
            public void onSingleTap() {
                CollageSession.getInstance().setSelection(layers.get(position));
                selectListener.onLayerSelected(position);
                notifyDataSetChanged();
            }
        });
        // Reference comparison: an equal but distinct object is not treated as selected.
        if (layers.get(position) == CollageSession.getInstance().getSelection())
            holder.customView.setLayerSelected(true);
        else
            holder.customView.setLayerSelected(false);

        // Set up click listeners for buttons
        holder.upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upListener.onMoveLayerUp(position); // Move layer up
            }
        });

        holder.downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downListener.onMoveLayerDown(position); // Move layer down
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteListener.onDeleteLayer(position); // Delete layer
            }
        });
        holder.duplicateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                duplicateListener.onDuplicateLayer(position); // duplicate
            }
        });

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CollageSession.getInstance().setSelection(layers.get(position));
                selectListener.onLayerSelected(position);
                notifyDataSetChanged();
                selectionListener.onEditLayer(layers.get(position));

            }
        });

        // Reset first because holders are recycled and may still carry INVISIBLE buttons or the
        // background label from another position.
        holder.upButton.setVisibility(View.VISIBLE);
        holder.downButton.setVisibility(View.VISIBLE);
        holder.deleteButton.setVisibility(View.VISIBLE);
        holder.customView.setBackground(false);

        // Example with four layers in boundary mode: row 3 is the background, with up, down and
        // delete hidden and the label shown; row 0 hides up; row 2 hides down. Duplicate and edit
        // stay visible on every row.
        if (boundaryMode) {
            // The last item is the background layer
            if (position == layers.size() - 1) {
                holder.upButton.setVisibility(View.INVISIBLE);
                holder.downButton.setVisibility(View.INVISIBLE);
                holder.deleteButton.setVisibility(View.INVISIBLE);
                holder.customView.setBackground(true);
            }
            if (position == 0)
                holder.upButton.setVisibility(View.INVISIBLE);
            if (position == layers.size() - 2)
                holder.downButton.setVisibility(View.INVISIBLE);
        } else {
            // Without boundary mode, for four layers row 0 hides up and row 3 hides down; a single
            // layer hides both. INVISIBLE keeps the button's space in the layout.
            if (position == 0)
                holder.upButton.setVisibility(View.INVISIBLE);
            if (position == layers.size() - 1)
                holder.downButton.setVisibility(View.INVISIBLE);
        }

        // Setting the item last also creates the stroke paint that the border needs before the row
        // is drawn.
        holder.customView.setItem(layers.get(position));
    }

    @Override
    public int getItemCount() {
        return layers.size();
    }

    /**
     * Does not notify; rows pick up the new mode when they are next bound.
     */
    public void setBoundaryMode(boolean boundaryMode) {
        this.boundaryMode = boundaryMode;
    }

    // ViewHolder class to hold the views for each item
    public class LayerViewHolder extends RecyclerView.ViewHolder {
        CustomView customView;
        AppCompatImageView upButton;
        AppCompatImageView downButton;
        AppCompatImageView deleteButton;
        AppCompatImageView duplicateButton;
        AppCompatImageView editButton;

        public LayerViewHolder(View view) {
            super(view);

            customView = view.findViewById(R.id.icon);
            upButton = view.findViewById(R.id.imgUp);
            downButton = view.findViewById(R.id.imgDown);
            deleteButton = view.findViewById(R.id.imgDelete);
            duplicateButton = view.findViewById(R.id.imgDuplicate);
            editButton = view.findViewById(R.id.imgEdit);
        }
    }
}
