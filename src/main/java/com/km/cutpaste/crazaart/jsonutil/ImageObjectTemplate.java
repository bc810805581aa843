package com.km.cutpaste.crazaart.jsonutil;

import android.os.Parcel;
import android.os.Parcelable;

import com.km.cutpaste.crazaart.filter.FilterItem;

/**
 * An image of a template style, as its "imageObject" entry of type image gives it. The four
 * "position" numbers are the image's rectangle in style units, left top right bottom (the parser
 * stores them as x, y, degrees and offsetX). The slot marked "isSwapPhoto" is the one that
 * ImageSelectionScreen fills with the user's photo.
 */
public class ImageObjectTemplate implements Parcelable {

    private String imagePath;
    private int x;
    private int y;
    private int degrees;
    private int offsetX;
    private float scale;
    private float rotation;
    private int opacity;
    private boolean locked;
    private boolean editable;
    private boolean background;
    private boolean swapPhoto;

    public ImageObjectTemplate() {
    }

    protected ImageObjectTemplate(Parcel in) {
        imagePath = in.readString();
        x = in.readInt();
        y = in.readInt();
        degrees = in.readInt();
        offsetX = in.readInt();
        scale = in.readFloat();
        rotation = in.readFloat();
        opacity = in.readInt();
        boolean[] flags = new boolean[4];
        in.readBooleanArray(flags);
        locked = flags[0];
        editable = flags[1];
        background = flags[2];
        swapPhoto = flags[3];
    }

    /** Asset-relative for a bundled template, "file://..." once unzipped or replaced by a photo. */
    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setDegrees(int degrees) {
        this.degrees = degrees;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public float getLeft() {
        return x;
    }

    public float getTop() {
        return y;
    }

    public float getRight() {
        return degrees;
    }

    public float getBottom() {
        return offsetX;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getAngle() {
        return rotation;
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

    public boolean isBackground() {
        return background;
    }

    public void setBackground(boolean background) {
        this.background = background;
    }

    public void setSwapPhoto(boolean swapPhoto) {
        this.swapPhoto = swapPhoto;
    }

    /** True for the slot that takes the user's photo ("isSwapPhoto"). */
    public boolean isSelectable() {
        return swapPhoto;
    }

    /**
     * The template format has no layer key: the objects stack in file order, so each starts on
     * layer 0 and the editor's list order decides.
     */
    public int getLayerOrder() {
        return 0;
    }

    /** Nor an effect key: a template image starts unfiltered. */
    public FilterItem.Effect getEffect() {
        return FilterItem.Effect.Original;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imagePath);
        dest.writeInt(x);
        dest.writeInt(y);
        dest.writeInt(degrees);
        dest.writeInt(offsetX);
        dest.writeFloat(scale);
        dest.writeFloat(rotation);
        dest.writeInt(opacity);
        dest.writeBooleanArray(new boolean[] {locked, editable, background, swapPhoto});
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageObjectTemplate> CREATOR = new Creator<ImageObjectTemplate>() {
        @Override
        public ImageObjectTemplate createFromParcel(Parcel in) {
            return new ImageObjectTemplate(in);
        }

        @Override
        public ImageObjectTemplate[] newArray(int size) {
            return new ImageObjectTemplate[size];
        }
    };
}
