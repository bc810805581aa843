package com.km.cutpaste.utimity;

/**
 * Bounds of the non-transparent part of a bitmap, in bitmap pixels (right and bottom exclusive),
 * as ImageUtils.getImageInfo measures them.
 */
public class ImageInfo {
    private int left;
    private int top;
    private int right;
    private int bottom;
    private int width;
    private int height;

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public int getBottom() {
        return bottom;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * The cut's top-left corner, where callers anchor things placed on it.
     */
    public int getX() {
        return left;
    }

    public int getY() {
        return top;
    }
}
