package com.km.cutpaste.memecreator;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.km.cutpaste.crazaart.addText.touch.TextRenderer;
import com.km.cutpaste.utimity.SystemFonts;

/**
 * A meme caption: the text wrapped and centred in its slot, with a contrasting outline, on a band
 * of the band colour when that is not 0 (the boxed styles). The touch controller moves, scales
 * and turns it about the slot's centre.
 */
public class TextSticker {

    /** Outline width in px, as the view measures its captions with. */
    private static final int STROKE_WIDTH = 5;

    private final String text;
    private final TextPaint textPaint;
    private final TextPaint strokePaint;
    private final Paint bandPaint;
    private final int bandColor;
    private StaticLayout textLayout;
    private StaticLayout strokeLayout;
    private float width;
    private float height;
    private float posX;
    private float posY;
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float rotation;

    public TextSticker(String text, String fontAsset, float textSize, int textColor, int bandColor,
                       Resources resources, Context context) {
        this.text = text;
        this.bandColor = bandColor;
        Typeface typeface = SystemFonts.loadTypeface(context, fontAsset);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTypeface(typeface);
        textPaint.setTextSize((int) textSize);
        // The outline is black, or white for black text, as the view's measuring paint has it.
        strokePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(textColor == Color.BLACK ? Color.WHITE : Color.BLACK);
        strokePaint.setStrokeWidth(STROKE_WIDTH);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setTypeface(typeface);
        strokePaint.setTextSize((int) textSize);
        bandPaint = new Paint();
        bandPaint.setStyle(Paint.Style.FILL);
        bandPaint.setColor(bandColor);
    }

    /**
     * Places the caption in target: its centre, its size, and the text wrapped to the slot width
     * less a 10 px margin. Scale and turn start afresh.
     */
    public void updateLayout(Resources resources, RectF target) {
        width = target.width();
        height = target.height();
        posX = target.centerX();
        posY = target.centerY();
        scaleX = 1f;
        scaleY = 1f;
        rotation = 0f;
        int wrapWidth = Math.max(1, (int) (width - 10));
        textLayout = new StaticLayout(text, textPaint, wrapWidth, Layout.Alignment.ALIGN_CENTER, 1f, 0, true);
        strokeLayout = new StaticLayout(text, strokePaint, wrapWidth, Layout.Alignment.ALIGN_CENTER, 1f, 0, true);
    }

    /** Draws the band (if any), then the outline and the text over it, centred in the slot. */
    public void draw(Canvas canvas) {
        if (textLayout == null) {
            return;
        }
        canvas.save();
        canvas.translate(posX, posY);
        canvas.rotate((float) Math.toDegrees(rotation));
        canvas.scale(scaleX, scaleY);
        if (bandColor != 0) {
            canvas.drawRect(-width / 2f, -height / 2f, width / 2f, height / 2f, bandPaint);
        }
        canvas.translate(-textLayout.getWidth() / 2f, -textLayout.getHeight() / 2f);
        strokeLayout.draw(canvas);
        textLayout.draw(canvas);
        canvas.restore();
    }

    /** Whether (x, y) lies in the slot as it is moved, scaled and turned. */
    public boolean containsPoint(float x, float y) {
        double dx = x - posX;
        double dy = y - posY;
        double cos = Math.cos(-rotation);
        double sin = Math.sin(-rotation);
        double localX = (dx * cos - dy * sin) / scaleX;
        double localY = (dx * sin + dy * cos) / scaleY;
        return Math.abs(localX) <= width / 2f && Math.abs(localY) <= height / 2f;
    }

    /**
     * Takes the position the touch controller computed. Only one of the uniform and the per-axis
     * scale is in use (the other reads 1), so their product is the scale to apply.
     */
    public boolean applySource(TextRenderer renderer) {
        posX = renderer.getX();
        posY = renderer.getY();
        scaleX = renderer.getScale() * renderer.getScaleX();
        scaleY = renderer.getScale() * renderer.getScaleY();
        rotation = renderer.getAngle();
        return true;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getRotation() {
        return rotation;
    }

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }
}
