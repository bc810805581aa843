package com.km.cutpaste.cutstickers.bubble;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Fits text into a box too small for it at the paint's size: the words are wrapped to the box
 * width and the size is lowered until every line fits the box height, then the lines are drawn
 * centred in the box.
 */
public class BubbleTextRenderer {
    /** Below this size text is unreadable, so shrinking stops here even if it still overflows. */
    private static final float MIN_TEXT_SIZE = 4f;

    private final Paint paint;
    private final List<String> lines = new ArrayList<>();
    private int boxWidth;
    private int boxHeight;

    public BubbleTextRenderer(Paint paint) {
        this.paint = paint;
        this.paint.setAntiAlias(true);
        this.paint.setTextAlign(Paint.Align.CENTER);
    }

    public void layoutText(String text, int width, int height) {
        boxWidth = width;
        boxHeight = height;
        wrap(text);
        while (paint.getTextSize() > MIN_TEXT_SIZE && (lineHeight() * lines.size() > height || widestLine() > width)) {
            paint.setTextSize(Math.max(MIN_TEXT_SIZE, paint.getTextSize() - 1f));
            wrap(text);
        }
    }

    /** Draws the laid-out lines with the box's top-left corner at (left, top). */
    public void drawText(Canvas canvas, int left, int top) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        float blockHeight = lineHeight() * lines.size();
        float y = top + (boxHeight - blockHeight) / 2f - fm.ascent;
        float x = left + boxWidth / 2f;
        for (String line : lines) {
            canvas.drawText(line, x, y, paint);
            y += lineHeight();
        }
    }

    private float lineHeight() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    private float widestLine() {
        float widest = 0;
        for (String line : lines) {
            widest = Math.max(widest, paint.measureText(line));
        }
        return widest;
    }

    /** Greedy word wrap; a single word wider than the box gets a line of its own. */
    private void wrap(String text) {
        lines.clear();
        for (String paragraph : text.split("\n")) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.trim().split("\\s+")) {
                String candidate = line.length() == 0 ? word : line + " " + word;
                if (line.length() > 0 && paint.measureText(candidate) > boxWidth) {
                    lines.add(line.toString());
                    line = new StringBuilder(word);
                } else {
                    line = new StringBuilder(candidate);
                }
            }
            lines.add(line.toString());
        }
    }
}
