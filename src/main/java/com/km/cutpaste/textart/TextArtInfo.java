package com.km.cutpaste.textart;

import android.text.TextPaint;

import com.km.cutpaste.stickerview.TextSticker2;

/**
 * What the text editor hands back when it closes: the styled paint, the entered text, the arc it
 * is bent along and the sticker that draws it.
 */
public class TextArtInfo {
    private TextPaint paint;
    private String text;
    private int curvingAngle;
    private TextSticker2 sticker;

    public void setPaint(TextPaint paint) {
        this.paint = paint;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setCurvingAngle(int curvingAngle) {
        this.curvingAngle = curvingAngle;
    }

    public TextSticker2 getSticker() {
        return sticker;
    }

    public void setSticker(TextSticker2 sticker) {
        this.sticker = sticker;
    }
}
