/*
 * Gives Glide's RequestOptions a subclass whose fluent setters return AppRequestOptions, so
 * chained calls keep the subclass type and its size method. Each method forwards to RequestOptions
 * and casts the result, and the class stores nothing else. AppRequestManager wraps options of any
 * other type into this class before storing them, and AppRequestBuilder.apply accepts instances of
 * it.
 */
package com.km.cutpaste;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Being final, no further subclass can override these setters again.
 */
public final class AppRequestOptions extends RequestOptions implements Cloneable {
    @Override
    public AppRequestOptions sizeMultiplier(float sizeMultiplier) {
        // Each cast relies on the superclass returning this object, or a copy made through clone,
        // which keeps the runtime class.
        return (AppRequestOptions)super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public AppRequestOptions skipMemoryCache(boolean skip) {
        return (AppRequestOptions)super.skipMemoryCache(skip);
    }

    @Override
    public AppRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (AppRequestOptions)super.diskCacheStrategy(strategy);
    }

    @Override
    public AppRequestOptions priority(Priority priority) {
        return (AppRequestOptions)super.priority(priority);
    }

    @Override
    public AppRequestOptions placeholder(Drawable  drawable) {
        return (AppRequestOptions)super.placeholder(drawable);
    }

    @Override
    public AppRequestOptions error(int resourceId) {
        return (AppRequestOptions)super.error(resourceId);
    }

    @Override
    public AppRequestOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (AppRequestOptions)super.onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    public AppRequestOptions size(int width, int height) {
        // Forwards to override(width, height), so size(300, 200) asks for a 300 by 200 pixel
        // result.
        return (AppRequestOptions)super.override(width, height);
    }

    @Override
    public AppRequestOptions signature(Key signature) {
        return (AppRequestOptions)super.signature(signature);
    }

    @Override
    public AppRequestOptions clone() {
        // Returns an independent copy, so later changes to the copy leave this object unchanged.
        return (AppRequestOptions)super.clone();
    }

    @Override
    public <Y> AppRequestOptions set(Option<Y> option, Y value) {
        return (AppRequestOptions)super.set(option, value);
    }

    @Override
    public AppRequestOptions decode(Class<?> clazz) {
        return (AppRequestOptions)super.decode(clazz);
    }

    @Override
    public AppRequestOptions downsample(DownsampleStrategy downsampleStrategy) {
        return (AppRequestOptions)super.downsample(downsampleStrategy);
    }

    @Override
    public AppRequestOptions centerCrop() {
        return (AppRequestOptions)super.centerCrop();
    }

    @Override
    public AppRequestOptions fitCenter() {
        return (AppRequestOptions)super.fitCenter();
    }

    @Override
    public AppRequestOptions centerInside() {
        return (AppRequestOptions)super.centerInside();
    }

    @Override
    public AppRequestOptions circleCrop() {
        return (AppRequestOptions)super.circleCrop();
    }

    @Override
    public AppRequestOptions transform(Transformation<Bitmap> bitmapTransforms) {
        return (AppRequestOptions)super.transform(bitmapTransforms);
    }

    @Override
    public AppRequestOptions optionalCenterCrop() {
        // In Glide, the optional variants apply the transformation only to resource types that
        // have one registered, instead of failing on other types.
        return (AppRequestOptions)super.optionalCenterCrop();
    }

    @Override
    public AppRequestOptions apply(BaseRequestOptions<?> other) {
        // Fields set on other overwrite the same fields here, while fields it leaves unset keep
        // their current values.
        return (AppRequestOptions)super.apply(other);
    }

    @Override
    public AppRequestOptions optionalFitCenter() {
        return (AppRequestOptions)super.optionalFitCenter();
    }

    @Override
    public AppRequestOptions optionalCenterInside() {
        return (AppRequestOptions)super.optionalCenterInside();
    }
}
