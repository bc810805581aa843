package com.km.cutpaste.crazaart.addText;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.km.cutpaste.gesture.OnSelectionListener;

import java.io.File;
import java.util.ArrayList;

/**
 * Fills the horizontal swatch rows of the text screens (a LinearLayout, usually R.id.layout_items
 * in a HorizontalScrollView): text styles, colours, fonts and speech bubbles. Each fill clears the
 * row first, and a tap marks the tapped swatch as the selected one and reports it.
 */
public class TextStyleHelper {

    private static final int SWATCH_DP = 48;
    private static final int MARGIN_DP = 6;

    private TextStyleHelper() {
    }

    /** One sample text per style, drawn in that style; a tap reports the style's position. */
    public static void populate(Context context, View container, final OnSelectionListener listener,
                                int[] styleIds, String[] names) {
        final LinearLayout row = (LinearLayout) container;
        row.removeAllViews();
        for (int i = 0; i < styleIds.length; i++) {
            TextView sample = new AppCompatTextView(context);
            sample.setTextAppearance(context, styleIds[i]);
            sample.setText(names[i]);
            sample.setGravity(Gravity.CENTER);
            final int position = i;
            addSwatch(row, sample, ViewGroup.LayoutParams.WRAP_CONTENT, new Runnable() {
                @Override
                public void run() {
                    listener.onSelectionChanged(position);
                }
            });
        }
    }

    /** One round swatch per colour; a tap reports the colour. */
    public static void populate(Context context, View container, final TextInputCallback callback,
                                int[] colors) {
        final LinearLayout row = (LinearLayout) container;
        row.removeAllViews();
        for (final int color : colors) {
            RoundedImageView swatch = new RoundedImageView(context);
            swatch.setColor(color);
            addSwatch(row, swatch, dp(context, SWATCH_DP), new Runnable() {
                @Override
                public void run() {
                    callback.onIntValue(color);
                }
            });
        }
    }

    /**
     * One font name per font, written in that font (a path in the assets, such as
     * "fonts/AlexBrush-Regular.ttf", or a system font file); a tap reports the path.
     */
    public static void populate(Context context, View container, final TextInputCallback callback,
                                ArrayList<String> names, final ArrayList<String> paths) {
        final LinearLayout row = (LinearLayout) container;
        row.removeAllViews();
        for (int i = 0; i < names.size(); i++) {
            TextView sample = new AppCompatTextView(context);
            sample.setText(names.get(i));
            sample.setGravity(Gravity.CENTER);
            sample.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            Typeface typeface = loadTypeface(context, paths.get(i));
            if (typeface != null) {
                sample.setTypeface(typeface);
            }
            final String path = paths.get(i);
            addSwatch(row, sample, ViewGroup.LayoutParams.WRAP_CONTENT, new Runnable() {
                @Override
                public void run() {
                    callback.onStringValue(path);
                }
            });
        }
    }

    /**
     * One swatch per speech-bubble drawable (bubble1, bubble2 ... as far as they go); a tap
     * reports the drawable's resource id.
     */
    public static void setup(Context context, LinearLayout container, final TextInputCallback callback) {
        container.removeAllViews();
        for (int i = 1; ; i++) {
            final int resId = context.getResources().getIdentifier("bubble" + i, "drawable",
                    context.getPackageName());
            if (resId == 0) {
                break;
            }
            ImageView bubble = new AppCompatImageView(context);
            bubble.setImageResource(resId);
            bubble.setScaleType(ImageView.ScaleType.FIT_CENTER);
            addSwatch(container, bubble, dp(context, SWATCH_DP), new Runnable() {
                @Override
                public void run() {
                    callback.onIntValue(resId);
                }
            });
        }
    }

    private static void addSwatch(final LinearLayout row, View swatch, int width, final Runnable onTap) {
        Context context = row.getContext();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, dp(context, SWATCH_DP));
        int margin = dp(context, MARGIN_DP);
        params.setMargins(margin, margin, margin, margin);
        swatch.setLayoutParams(params);
        swatch.setPadding(margin, 0, margin, 0);
        swatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < row.getChildCount(); i++) {
                    row.getChildAt(i).setSelected(false);
                    row.getChildAt(i).invalidate();
                }
                v.setSelected(true);
                v.invalidate();
                onTap.run();
            }
        });
        row.addView(swatch);
    }

    /** A font file on the device, or else one in the assets; null when neither loads. */
    private static Typeface loadTypeface(Context context, String path) {
        try {
            if (new File(path).isFile()) {
                return Typeface.createFromFile(path);
            }
            return Typeface.createFromAsset(context.getAssets(), path);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int dp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
