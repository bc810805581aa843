package com.km.cutpaste.crazaart.jsonutil;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One layout of a template (portrait, landscape or square): its size in template units, its
 * preview image and its objects (ImageObjectTemplate and TextObjectTemplate, bottom first, in
 * the order of the template file). Passed as the "template_style" extra.
 */
public class TemplateStyle implements Parcelable {

    private int width;
    private int height;
    private String orientation;
    private String previewUrl;
    private List<Object> objects = new ArrayList<Object>();

    public TemplateStyle() {
    }

    protected TemplateStyle(Parcel in) {
        width = in.readInt();
        height = in.readInt();
        orientation = in.readString();
        previewUrl = in.readString();
        in.readList(objects, TemplateStyle.class.getClassLoader());
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public List<Object> getObjects() {
        return objects;
    }

    public void setObjects(List<Object> objects) {
        this.objects = objects;
    }

    /**
     * The image objects of this style, in order. A new list each call, but it holds the style's
     * own objects, so changing one of them changes the style.
     */
    public List<ImageObjectTemplate> getElements() {
        List<ImageObjectTemplate> elements = new ArrayList<ImageObjectTemplate>();
        for (Object object : objects) {
            if (object instanceof ImageObjectTemplate) {
                elements.add((ImageObjectTemplate) object);
            }
        }
        return elements;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(orientation);
        dest.writeString(previewUrl);
        dest.writeList(objects);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TemplateStyle> CREATOR = new Creator<TemplateStyle>() {
        @Override
        public TemplateStyle createFromParcel(Parcel in) {
            return new TemplateStyle(in);
        }

        @Override
        public TemplateStyle[] newArray(int size) {
            return new TemplateStyle[size];
        }
    };
}
