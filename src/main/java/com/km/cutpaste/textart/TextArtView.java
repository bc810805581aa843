package com.km.cutpaste.textart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The text being edited. With a curving angle other than 0 the text is drawn along an arc that
 * sweeps that many degrees (positive bends it like a smile, negative like a frown); TextSticker2
 * draws the sticker through this view, so the sticker shows the same bend.
 */
public class TextArtView extends AppCompatTextView {
    private int curvingAngle;
    private final Path arcPath = new Path();

    public TextArtView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurvingAngle(int curvingAngle) {
        this.curvingAngle = curvingAngle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = getText() == null ? "" : getText().toString();
        if (curvingAngle == 0 || text.isEmpty()) {
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        float sweep = Math.max(-360, Math.min(360, curvingAngle));
        // The arc is as long as the text, so the radius follows from the sweep: r = length / angle.
        float textWidth = paint.measureText(text);
        float radius = (float) (textWidth / Math.toRadians(Math.abs(sweep)));
        float cx = getWidth() / 2f;
        float cy = sweep > 0 ? getHeight() / 2f - radius : getHeight() / 2f + radius;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        arcPath.reset();
        // Both arcs run left to right, so the glyphs stand upright: the lower half of a circle
        // centred above for a smile, the upper half of one centred below for a frown.
        if (sweep > 0) {
            arcPath.addArc(oval, 90 + sweep / 2, -sweep);
        } else {
            arcPath.addArc(oval, 270 + sweep / 2, -sweep);
        }
        Paint.Align align = paint.getTextAlign();
        paint.setTextAlign(Paint.Align.CENTER);
        // Centre alignment already centres the text on the path, so no extra offset is needed.
        canvas.drawTextOnPath(text, arcPath, 0, 0, paint);
        paint.setTextAlign(align);
    }
}
