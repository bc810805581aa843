/*
 * Fills a LinearLayout with one square image button per drawable id, in array order. Each button
 * reports its own drawable id to the listener when clicked.
 */
package com.km.cutpaste.utimity;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.km.cutpaste.gesture.OnPositionListener;
import com.km.cutpaste.utim.R;

public class ToolbarBuilder {
    public static void addIconButtons(final Context context, final LinearLayout linearLayout,
                                      final OnPositionListener onPositionListener, int[] resIds) {
        int btnSize = (int) context.getResources().getDimension(R.dimen.btn_checkbox_to_unchecked_icon_null_animation);
        for (int i = 0;i<resIds.length;i++) {
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(btnSize, btnSize);
            final AppCompatImageView button = new AppCompatImageView(context);
            // The margin on each side is 10% of the button size, truncated: 48 px gives 4 px.
            final int margin = (int) ((double) btnSize * 0.1);
            params.setMargins(margin, margin, margin, margin);
            params.gravity = Gravity.CENTER;
            button.setLayoutParams(params);
            button.setImageResource(resIds[i]);
            // The view id is the drawable id, which is what the click reports; duplicate entries
            // produce buttons sharing an id.
            button.setId(resIds[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The id is read when the click happens, so a later setId on the button
                    // changes the value reported.
                    onPositionListener.onPositionChanged(button.getId());
                }
            });
            linearLayout.addView(button);
        }
    }
}
