/*
 * Shows a fixed array of suggestion strings as tappable text cells, each with a background color
 * picked at random from a color array resource. Taps pass the suggestion text to one registered
 * listener, under the same hasPurchased or canShowWebSearch check GifAdapter2 uses. Because the
 * color is drawn again on every bind, a cell may change color each time it is rebound.
 */
package com.km.gifsearch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.PreferenceHelper;
import com.km.inapppurchase.InAppPurchaseHelper;

import java.util.Random;

public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.SuggestionViewHolder> {

    private final String[] suggestions;
    private LayoutInflater inflater;
    private OnSuggestionClickListener listener = null;
    /**
     * Loaded once in the constructor; it needs at least one entry, since Random.nextInt throws for
     * a bound of zero.
     */
    private int[] colors;
    private Context context;

    public SuggestionAdapter(Context context, String[] suggestions) {
        this.suggestions = suggestions;
        inflater = LayoutInflater.from(context);
        this.context = context;
        colors = context.getResources().getIntArray(R.array.gif_search_colors_list);
    }

    @NonNull
    @Override
    public SuggestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.adapter_gif_suggestion, parent, false);
        SuggestionViewHolder holderSuggestion = new SuggestionViewHolder(itemView);
        return holderSuggestion;
    }

    public void setListener(OnSuggestionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull final SuggestionViewHolder holder, final int position) {
        holder.textView.setText(suggestions[position]);
        // Example: with five colors, nextInt(5) gives an index from 0 to 4, unrelated to position.
        holder.textView.setBackgroundColor(colors[new Random().nextInt(colors.length)]);
        holder.textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {

                    if (InAppPurchaseHelper.hasPurchased(context) || !PreferenceHelper.canShowWebSearch(context)) {
                        holder.getAdapterPosition();
                        // Passes the string at the position captured when this cell was bound.
                        listener.onSuggestionClicked(suggestions[position]);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Fixed for the adapter's life, since the final array is never replaced.
        return suggestions.length;
    }

    @Override
    public void onViewRecycled(@NonNull SuggestionViewHolder holder) {
        super.onViewRecycled(holder);
    }

    public static class SuggestionViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public SuggestionViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.txt_suggestion);
        }
    }

    /**
     * Receives the text of the tapped suggestion.
     */
    public interface OnSuggestionClickListener {
        void onSuggestionClicked(String suggestion);
    }

}
