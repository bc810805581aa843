package com.km.cutpaste.crazaart.jsonutil;

import android.os.Parcel;
import android.os.Parcelable;

import com.km.cutpaste.crazaart.filter.FilterItem;

/**
 * An image of a template style, as its "imageObject" entry of type image gives it. The four
 * "position" numbers are the image's rectangle in style units, left top right bottom. The slot marked "isSwapPhoto" is the one that
 * ImageSelectionScreen fills with the user's photo.
 */
public class ImageObjectTemplate implements Parcelable {

    private String imagePath;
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
    private boolean swapPhoto;

    public ImageObjectTemplate() {
    }

    protected ImageObjectTemplate(Parcel in) {
        imagePath = in.readString();
        left = in.readInt();
        top = in.readInt();
        right = in.readInt();
        bottom = in.readInt();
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

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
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
        dest.writeInt(left);
        dest.writeInt(top);
        dest.writeInt(right);
        dest.writeInt(bottom);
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
