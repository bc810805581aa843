/*
 * Lists filter effects in a RecyclerView, each showing a thumbnail made by applying its effect to
 * a shared base bitmap. The constructor and setBitmap start one ThumbnailTask per item, and each
 * task stores its result in its FilterInput and redraws that row. A click records the row in
 * selected and reports the position and effect to the listener. updateSelection and selectStyle
 * redraw the old and new rows so bindItem can move the highlight. The listener must be set before
 * any row is tapped.
 */
package com.km.cutpaste.crazaart.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.km.cutpaste.crazaart.filter.BitmapFilterUtils;
import com.km.cutpaste.crazaart.filter.FilterInput;
import com.km.cutpaste.crazaart.filter.FilterItem;
import com.km.cutpaste.utim.R;

import java.util.ArrayList;

public class EffectFilterAdapter extends RecyclerView.Adapter {

    private Bitmap bitmap;
    private static String TAG = "a";
    private final Context context;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only ever returns EffectViewHolder instances.
        bindItem((EffectViewHolder) viewHolder, i);
    }

    private ArrayList<FilterInput> items;
    /**
     * selected is the highlighted row; lastSelected is the row whose highlight must be cleared
     * when the selection moves.
     */
    private int lastSelected = 0;
    private int selected = 0;
    private OnEffectClickListener listener;

    public EffectFilterAdapter(Context context, Bitmap bitmap, ArrayList<FilterInput> items) {
        this.bitmap = bitmap;
        this.context = context;
        this.items = items;
        loadThumbnails();
    }

    public void setOnEffectClickListener(OnEffectClickListener listener) {
        this.listener = listener;
    }

    public EffectViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.effect_filter_list_item, parent, false);
        // A freshly inflated view normally carries no tag, so a new holder is made; the tag keeps
        // the holder reachable from its view.
        EffectViewHolder viewHolder = (EffectViewHolder) view.getTag();
        if (viewHolder == null)
            viewHolder = new EffectViewHolder(view);
        view.setTag(viewHolder);
        return viewHolder;
    }

    public void bindItem(final EffectViewHolder viewHolder, int position) {
        String name = items.get(position).adjustments.getName();
        FilterItem.Effect style = items.get(position).adjustments.getStyle();
        viewHolder.nameView.setText(name);
        // The bitmap is null until that item's ThumbnailTask finishes, and the row is redrawn
        // then.
        viewHolder.imageView.setImageBitmap(items.get(position).bitmap);
        viewHolder.imageView.setTag(style);
        if (selected == position) {
            viewHolder.imageView.setSelected(true);
            viewHolder.nameView.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
        } else {
            viewHolder.imageView.setSelected(false);
            viewHolder.nameView.setTextColor(ContextCompat.getColor(context, android.R.color.darker_gray));
        }
    }

    /**
     * Tasks read the adapter's bitmap field when they run, so a base set by setBitmap also applies
     * to tasks that have not started yet.
     */
    public void loadThumbnails() {
        for (int i = 0; i < items.size(); i++) {
            new ThumbnailTask(items.get(i), items.get(i).adjustments.getStyle(), i).execute();
        }
    }

    /**
     * Does not change selected; it only redraws the previous row and the given one. Moving from 2
     * to 5 redraws rows 2 and 5.
     */
    public void updateSelection(int position) {
        notifyItemChanged(lastSelected);
        notifyItemChanged(position);
        lastSelected = position;
    }

    /**
     * A linear scan in which the last match wins and no match selects row 0. For an effect at
     * index 3, selected becomes 3 and the rows lastSelected and 3 are redrawn.
     */
    public void selectStyle(FilterItem.Effect effect) {
        int position = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).adjustments.getStyle() == effect) {
                position = i;
            }
        }
        selected = position;
        notifyItemChanged(lastSelected);
        notifyItemChanged(position);
        lastSelected = position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Holds a copy of a FilterItem's name and effect, taken when it is built.
     */
    public static class EffectItem {
        private String name;
        private FilterItem.Effect style;

        public EffectItem(FilterItem filterItem) {
            name = filterItem.getName();
            style = filterItem.getEffect();
        }

        public String getName() {
            return name;
        }

        public FilterItem.Effect getStyle() {
            return style;
        }
    }

    public interface OnEffectClickListener {
        void onEffectSelected(int position, FilterItem.Effect style);
    }


    public class EffectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        AppCompatImageView imageView;

        public EffectViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.effect_imageview);
            nameView = view.findViewById(R.id.effect_textview);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION occurs when the row is being removed or the layout is pending, so the
            // click is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // No row is redrawn here; the highlight moves only when updateSelection or selectStyle
            // notifies the rows.
            selected = getAdapterPosition();
            listener.onEffectSelected(getAdapterPosition(), items.get(getAdapterPosition()).adjustments.getStyle());
        }
    }

    // Renders the effect preview for one item off the UI thread and refreshes its row.
    public class ThumbnailTask extends AsyncTask {
        FilterInput item;
        FilterItem.Effect style;
        private final int position;

        public ThumbnailTask(FilterInput item, FilterItem.Effect style, int position) {
            this.item = item;
            this.style = style;
            this.position = position;
        }

        /**
         * Uses the adapter's current base bitmap, not one from the item, so each preview reflects
         * the latest setBitmap.
         */
        protected Bitmap decodeThumbnail(Object... arg0) {
            return BitmapFilterUtils.applyEffect(bitmap, style);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return decodeThumbnail(objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            applyThumbnail((Bitmap) o);
        }

        /**
         * Runs on the UI thread, so storing the bitmap and notifying the row cannot race with
         * bindItem.
         */
        protected void applyThumbnail(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            item.bitmap = bitmap;
            notifyItemChanged(position);
        }

    }

    /**
     * A new base (after a flip, a new background or an adjustment): the previews are drawn again
     * from a 150 px wide copy of it, the size of the first thumbnails.
     */
    public void setBitmap(Bitmap bitmap) {
        // A 600x400 base becomes 150x100; for a 2000x1 base the height rounds to 0, and max keeps
        // it at 1 so createScaledBitmap does not fail.
        this.bitmap = Bitmap.createScaledBitmap(bitmap, 150,
                Math.max(1, Math.round(150f * bitmap.getHeight() / bitmap.getWidth())), true);
        loadThumbnails();
    }

}
