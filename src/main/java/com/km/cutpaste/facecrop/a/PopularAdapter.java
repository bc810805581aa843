/*
 * Lists Category items as a 100 by 100 image with the description beneath it, and reports a tapped
 * Category to an OnFaceSelectedListener. Each image address is the category's id followed by its
 * url. Images load directly through Glide, while recycling clears the view through the app's
 * request manager.
 */
package com.km.cutpaste.facecrop.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.km.cutpaste.AppRequestManager;
import com.km.cutpaste.GlideUtils;
import com.km.cutpaste.gallerywithflicker.bean.Category;
import com.km.cutpaste.gallerywithflicker.listener.OnFaceSelectedListener;
import com.km.cutpaste.utim.R;

import java.util.ArrayList;

public class PopularAdapter extends RecyclerView.Adapter<PopularAdapter.PopularViewHolder> {

    /**
     * Categories shown; a null list gives zero items.
     */
    private ArrayList<Category> faces;

    /**
     * Optional; taps are ignored while it is null.
     */
    private OnFaceSelectedListener listener = null;
    private int columnCount = 3;
    /**
     * Set only when the constructor's context is non-null; recycleItem calls it without a check.
     */
    private AppRequestManager imageLoader;
    private LayoutInflater inflater;
    private final Context context;

    public PopularAdapter(Context context, AppRequestManager imageLoader,
                          ArrayList<Category> faces) {
        this.context = context;
        this.faces = faces;
        if (context != null) {
            this.imageLoader = GlideUtils.with(context);
        }
        inflater = LayoutInflater.from(context);
    }

    public PopularViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_popular_face_items, parent, false);
        return new PopularViewHolder(view);
    }

    public void setListener(OnFaceSelectedListener listener) {
        this.listener = listener;
    }

    public void bindItem(final PopularViewHolder holder, final int position) {
        holder.image.setVisibility(View.VISIBLE);

        Category category = faces.get(position);
        // Id and url are joined with no separator and trimmed only at the ends; id "12" and url "
        // a.png " give "12 a.png".
        String url = category.getId() + category.getUrl();
        url = url.trim();

        ((RequestBuilder) ((RequestBuilder) Glide.with(context)
            .load(url)
            .centerInside())
            .override(100, 100)).into(holder.image);

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reads the holder's position at tap time, so an item that has moved still
                    // reports its own category; NO_POSITION, as during removal, is ignored.
                    int adapterPosition = holder.getAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    listener.onFaceSelected(faces.get(adapterPosition));
                }
            }
        });
        holder.name.setText(faces.get(position).getDescription());
    }

    @Override
    public int getItemCount() {
        if (faces != null) {
            return faces.size();
        }
        return 0;
    }

    @Override
    public PopularViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(PopularViewHolder holder) {
        recycleItem(holder);
    }

    @Override
    public void onBindViewHolder(PopularViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void recycleItem(final PopularViewHolder holder) {
        // Clears the image view before the holder is reused.
        imageLoader.clear(holder.image);
        super.onViewRecycled(holder);
    }

    public static class PopularViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView name;

        public PopularViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image_cover_recent);
            name = itemView.findViewById(R.id.txt_name);
        }
    }
}
