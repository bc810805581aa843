package com.km.cutpaste.crazaart.jsonutil;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A text of a template style, as its "imageObject" entry of type text gives it: the text, its
 * place ("position", read like an image's) and its paint (font asset path, colour, size,
 * opacity). The collage editor does not draw template texts yet, so only the loader fills it.
 */
public class TextObjectTemplate implements Parcelable {

    private String text;
    private int left;
    private int top;
    private int right;
    private int bottom;
    private float scale;
    private float rotation;
    private int opacity;
    private boolean locked;
    private boolean editable;
    private boolean background;
    private String typeface;
    private int textColor;
    private int textSize;
    private int paintOpacity;

    public TextObjectTemplate() {
    }

    protected TextObjectTemplate(Parcel in) {
        text = in.readString();
        left = in.readInt();
        top = in.readInt();
        right = in.readInt();
        bottom = in.readInt();
        scale = in.readFloat();
        rotation = in.readFloat();
        opacity = in.readInt();
        boolean[] flags = new boolean[3];
        in.readBooleanArray(flags);
        locked = flags[0];
        editable = flags[1];
        background = flags[2];
        typeface = in.readString();
        textColor = in.readInt();
        textSize = in.readInt();
        paintOpacity = in.readInt();
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setBackground(boolean background) {
        this.background = background;
    }

    public void setTypeface(String typeface) {
        this.typeface = typeface;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setPaintOpacity(int paintOpacity) {
        this.paintOpacity = paintOpacity;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeInt(left);
        dest.writeInt(top);
        dest.writeInt(right);
        dest.writeInt(bottom);
        dest.writeFloat(scale);
        dest.writeFloat(rotation);
        dest.writeInt(opacity);
        dest.writeBooleanArray(new boolean[] {locked, editable, background});
        dest.writeString(typeface);
        dest.writeInt(textColor);
        dest.writeInt(textSize);
        dest.writeInt(paintOpacity);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TextObjectTemplate> CREATOR = new Creator<TextObjectTemplate>() {
        @Override
        public TextObjectTemplate createFromParcel(Parcel in) {
            return new TextObjectTemplate(in);
        }

        @Override
        public TextObjectTemplate[] newArray(int size) {
            return new TextObjectTemplate[size];
        }
    };
}
