/*
 * Stand-in for the colour picker dialog of the afzkl color-picker-view library, which is on no
 * Maven repository the build reaches. A small working picker: a preview and one slider each for
 * red, green and blue, built in code so that it needs no layout or resources of its own.
 */
package afzkl.development.colorpickerview.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * A dialog in which the user picks an opaque colour. Callers give the starting colour, add their
 * own title and OK/Cancel buttons with setTitle and setButton, show it, and read {@link #getColor()}
 * in the OK handler. The picked colour has no alpha slider, so it is always opaque: the alpha of
 * the starting colour is dropped.
 */
public class ColorPickerDialog extends AlertDialog {

    private final SeekBar redBar;
    private final SeekBar greenBar;
    private final SeekBar blueBar;
    /** Shows the current colour, with its hex value written on it. */
    private final TextView preview;

    /**
     * @param context      the activity the dialog belongs to
     * @param initialColor the colour the sliders start at
     */
    public ColorPickerDialog(Context context, int initialColor) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = Math.round(16 * density);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, 0);

        preview = new TextView(context);
        preview.setGravity(Gravity.CENTER);
        content.addView(preview, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, Math.round(56 * density)));

        SeekBar.OnSeekBarChangeListener onChange = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showColor();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        redBar = addChannel(content, "Red", Color.red(initialColor), onChange);
        greenBar = addChannel(content, "Green", Color.green(initialColor), onChange);
        blueBar = addChannel(content, "Blue", Color.blue(initialColor), onChange);

        setView(content);
        showColor();
    }

    /** The colour the sliders are at now, opaque. Before any change it is the starting colour. */
    public int getColor() {
        return Color.rgb(redBar.getProgress(), greenBar.getProgress(), blueBar.getProgress());
    }

    /** Adds a label and a 0..255 slider for one channel, set to the given value. */
    private static SeekBar addChannel(LinearLayout content, String label, int value,
                                      SeekBar.OnSeekBarChangeListener onChange) {
        Context context = content.getContext();
        TextView title = new TextView(context);
        title.setText(label);
        content.addView(title);

        SeekBar bar = new SeekBar(context);
        bar.setMax(255);
        bar.setProgress(value);
        bar.setOnSeekBarChangeListener(onChange);
        content.addView(bar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return bar;
    }

    /**
     * Paints the preview in the current colour and writes its hex value on it, in black or white,
     * whichever stands out on that colour.
     */
    private void showColor() {
        int color = getColor();
        preview.setBackgroundColor(color);
        preview.setText(String.format(Locale.US, "#%06X", color & 0xFFFFFF));
        // Rec. 601 luma: light colours get black text, dark ones white.
        int luma = (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000;
        preview.setTextColor(luma > 128 ? Color.BLACK : Color.WHITE);
    }
}
