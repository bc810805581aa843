/*
 * Wraps Glide's RequestBuilder so that each chained setter and load call returns AppRequestBuilder
 * instead of the base type. This lets callers keep chaining the subclass's own methods, size and
 * loadFile. Every method forwards its arguments unchanged to the superclass and casts the result,
 * and the class adds no state of its own. Instances are created by AppRequestManager.as, and the
 * other methods of that manager reach this class through as.
 */
package com.km.cutpaste;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;

/**
 * TranscodeType is the resource class the request delivers, e.g. Bitmap for a builder made by
 * asBitmap.
 */
public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Package-private, so only code in this package, such as AppRequestManager.as, can create
     * builders.
     */
    AppRequestBuilder(Glide fatGlide, RequestManager fatGlideRequestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(fatGlide, fatGlideRequestManager, transcodeClass, context);
    }

    @Override
    public AppRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        // Every cast in this class holds only while the superclass returns an object of this
        // runtime class. That is the case when it returns this builder, or a copy made through
        // clone, because Object.clone keeps the runtime class.
        return (AppRequestBuilder<TranscodeType>)super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public AppRequestBuilder<TranscodeType> skipMemoryCache(boolean skip) {
        return (AppRequestBuilder<TranscodeType>)super.skipMemoryCache(skip);
    }

    @Override
    public AppRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        return (AppRequestBuilder<TranscodeType>)super.diskCacheStrategy(strategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> priority(Priority priority) {
        return (AppRequestBuilder<TranscodeType>)super.priority(priority);
    }

    @Override
    public AppRequestBuilder<TranscodeType> placeholder(Drawable  drawable) {
        return (AppRequestBuilder<TranscodeType>)super.placeholder(drawable);
    }

    @Override
    public AppRequestBuilder<TranscodeType> error(int resourceId) {
        return (AppRequestBuilder<TranscodeType>)super.error(resourceId);
    }

    @Override
    public AppRequestBuilder<TranscodeType> onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (AppRequestBuilder<TranscodeType>)super.onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    public AppRequestBuilder<TranscodeType> size(int width, int height) {
        // Forwards to Glide's override(width, height), which fixes the requested size in pixels,
        // so size(512, 512) asks for a 512 by 512 result instead of using the target's measured
        // size.
        return (AppRequestBuilder<TranscodeType>)super.override(width, height);
    }

    @Override
    public AppRequestBuilder<TranscodeType> signature(Key signature) {
        return (AppRequestBuilder<TranscodeType>)super.signature(signature);
    }

    @Override
    public <Y> AppRequestBuilder<TranscodeType> set(Option<Y> option, Y value) {
        // The value's type is tied to the option's type parameter Y, so a mismatched option and
        // value pair does not compile.
        return (AppRequestBuilder<TranscodeType>)super.set(option, value);
    }

    @Override
    public AppRequestBuilder<TranscodeType> decode(Class<?> clazz) {
        return (AppRequestBuilder<TranscodeType>)super.decode(clazz);
    }

    @Override
    public AppRequestBuilder<TranscodeType> downsample(DownsampleStrategy downsampleStrategy) {
        return (AppRequestBuilder<TranscodeType>)super.downsample(downsampleStrategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> fitCenter() {
        return (AppRequestBuilder<TranscodeType>)super.fitCenter();
    }

    @Override
    public AppRequestBuilder<TranscodeType> centerInside() {
        return (AppRequestBuilder<TranscodeType>)super.centerInside();
    }

    @Override
    public AppRequestBuilder<TranscodeType> circleCrop() {
        return (AppRequestBuilder<TranscodeType>)super.circleCrop();
    }

    @Override
    public AppRequestBuilder<TranscodeType> optionalCenterCrop() {
        return (AppRequestBuilder<TranscodeType>)super.optionalCenterCrop();
    }

    @Override
    public AppRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformations) {
        return (AppRequestBuilder<TranscodeType>)super.transform(transformations);
    }

    @Override
    public AppRequestBuilder<TranscodeType> optionalFitCenter() {
        return (AppRequestBuilder<TranscodeType>)super.optionalFitCenter();
    }

    @Override
    public AppRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> requestOptions) {
        // Fields set in requestOptions replace this builder's values for the same fields, so the
        // order of apply calls in a chain matters.
        return (AppRequestBuilder<TranscodeType>)super.apply(requestOptions);
    }

    @Override
    public AppRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
        // The listener's type parameter must match TranscodeType, so a Bitmap builder accepts only
        // a RequestListener<Bitmap>.
        return (AppRequestBuilder<TranscodeType>)super.listener(requestListener);
    }

    @Override
    public AppRequestBuilder<TranscodeType> thumbnail(float sizeMultiplier) {
        // A multiplier of 0.25 loads a thumbnail at a quarter of the target size, shown until the
        // full request completes.
        return (AppRequestBuilder<TranscodeType>)super.thumbnail(sizeMultiplier);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(Object model) {
        return (AppRequestBuilder<TranscodeType>)super.load(model);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(Bitmap bitmap) {
        return (AppRequestBuilder<TranscodeType>)super.load(bitmap);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(String string) {
        return (AppRequestBuilder<TranscodeType>)super.load(string);
    }

    public AppRequestBuilder<TranscodeType> loadFile(File file) {
        // A call to load with a File argument still resolves to the inherited load(File), which
        // returns the base RequestBuilder type. loadFile keeps the AppRequestBuilder type for
        // further chaining.
        return (AppRequestBuilder<TranscodeType>)super.load(file);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(Integer integer) {
        return (AppRequestBuilder<TranscodeType>)super.load(integer);
    }

    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        // Returns an independent copy, so the copy can be reconfigured and loaded without changing
        // this builder.
        return (AppRequestBuilder<TranscodeType>)super.clone();
    }
}
