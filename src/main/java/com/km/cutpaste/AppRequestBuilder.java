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
import com.bumptech.glide.load.g;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;

public class AppRequestBuilder<TranscodeType> extends RequestBuilder implements Cloneable {
    @Override
    public BaseRequestOptions a(int resourceId) {
        return error(resourceId);
    }

    @Override
    public BaseRequestOptions a(Drawable drawable) {
        return placeholder(drawable);
    }

    @Override
    public BaseRequestOptions a(Priority priority) {
        return priority(priority);
    }

    @Override
    public BaseRequestOptions a(DiskCacheStrategy strategy) {
        return diskCacheStrategy(strategy);
    }

    @Override
    public BaseRequestOptions a(DownsampleStrategy downsampleStrategy) {
        return downsample(downsampleStrategy);
    }

    @Override
    public BaseRequestOptions a(g signature) {
        return signature(signature);
    }

    @Override
    public BaseRequestOptions a(Option option, Object value) {
        return set(option, value);
    }

    @Override
    public BaseRequestOptions a(Transformation transformations) {
        return transform(transformations);
    }

    @Override
    public BaseRequestOptions a(Class clazz) {
        return decode(clazz);
    }

    @Override
    public BaseRequestOptions a(boolean skip) {
        return skipMemoryCache(skip);
    }

    @Override
    public RequestBuilder a() {
        return copyRequest();
    }

    @Override
    public RequestBuilder a(float sizeMultiplier) {
        return thumbnail(sizeMultiplier);
    }

    @Override
    public RequestBuilder a(Bitmap bitmap) {
        return load(bitmap);
    }

    @Override
    public RequestBuilder a(BaseRequestOptions requestOptions) {
        return apply(requestOptions);
    }

    @Override
    public RequestBuilder a(RequestListener requestListener) {
        return listener(requestListener);
    }

    @Override
    public RequestBuilder a(File file) {
        return loadFile(file);
    }

    @Override
    public RequestBuilder a(Integer integer) {
        return load(integer);
    }

    @Override
    public RequestBuilder a(Object model) {
        return load(model);
    }

    @Override
    public RequestBuilder a(String string) {
        return load(string);
    }

    @Override
    public BaseRequestOptions b(float sizeMultiplier) {
        return sizeMultiplier(sizeMultiplier);
    }

    @Override
    public BaseRequestOptions b(int width, int height) {
        return size(width, height);
    }

    @Override
    public BaseRequestOptions b(BaseRequestOptions requestOptions) {
        return apply(requestOptions);
    }

    @Override
    public BaseRequestOptions b(boolean onlyRetrieveFromCache) {
        return onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    @Override
    public BaseRequestOptions c() {
        return copyRequest();
    }

    @Override
    public Object clone() {
        return copyRequest();
    }

    @Override
    public BaseRequestOptions f() {
        return fitCenter();
    }

    @Override
    public BaseRequestOptions g() {
        return centerInside();
    }

    @Override
    public BaseRequestOptions h() {
        return circleCrop();
    }

    @Override
    public BaseRequestOptions i() {
        return optionalCenterCrop();
    }

    @Override
    public BaseRequestOptions j() {
        return optionalFitCenter();
    }

    AppRequestBuilder(Glide fatGlide, RequestManager fatGlideRequestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(fatGlide, fatGlideRequestManager, transcodeClass, context);
    }

    public AppRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        return (AppRequestBuilder<TranscodeType>)super.b(sizeMultiplier);
    }

    public AppRequestBuilder<TranscodeType> skipMemoryCache(boolean skip) {
        return (AppRequestBuilder<TranscodeType>)super.a(skip);
    }

    public AppRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        return (AppRequestBuilder<TranscodeType>)super.a(strategy);
    }

    public AppRequestBuilder<TranscodeType> priority(Priority priority) {
        return (AppRequestBuilder<TranscodeType>)super.a(priority);
    }

    public AppRequestBuilder<TranscodeType> placeholder(Drawable  drawable) {
        return (AppRequestBuilder<TranscodeType>)super.a( drawable);
    }

    public AppRequestBuilder<TranscodeType> error(int resourceId) {
        return (AppRequestBuilder<TranscodeType>)super.a(resourceId);
    }

    public AppRequestBuilder<TranscodeType> onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (AppRequestBuilder<TranscodeType>)super.b(onlyRetrieveFromCache);
    }

    public AppRequestBuilder<TranscodeType> size(int width, int height) {
        return (AppRequestBuilder<TranscodeType>)super.b(width, height);
    }

    public AppRequestBuilder<TranscodeType> signature(g signature) {
        return (AppRequestBuilder<TranscodeType>)super.a(signature);
    }

    public <Y> AppRequestBuilder<TranscodeType> set(Option<Y> option, Y value) {
        return (AppRequestBuilder<TranscodeType>)super.a(option, value);
    }

    public AppRequestBuilder<TranscodeType> decode(Class<?> clazz) {
        return (AppRequestBuilder<TranscodeType>)super.a(clazz);
    }

    public AppRequestBuilder<TranscodeType> downsample(DownsampleStrategy downsampleStrategy) {
        return (AppRequestBuilder<TranscodeType>)super.a(downsampleStrategy);
    }

    public AppRequestBuilder<TranscodeType> fitCenter() {
        return (AppRequestBuilder<TranscodeType>)super.f();
    }

    public AppRequestBuilder<TranscodeType> centerInside() {
        return (AppRequestBuilder<TranscodeType>)super.g();
    }

    public AppRequestBuilder<TranscodeType> circleCrop() {
        return (AppRequestBuilder<TranscodeType>)super.h();
    }

    public AppRequestBuilder<TranscodeType> optionalCenterCrop() {
        return (AppRequestBuilder<TranscodeType>)super.i();
    }

    public AppRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformations) {
        return (AppRequestBuilder<TranscodeType>)super.a(transformations);
    }

    public AppRequestBuilder<TranscodeType> optionalFitCenter() {
        return (AppRequestBuilder<TranscodeType>)super.j();
    }

    public AppRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> requestOptions) {
        return (AppRequestBuilder<TranscodeType>)super.a(requestOptions);
    }

    public AppRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
        return (AppRequestBuilder<TranscodeType>)super.a(requestListener);
    }

    public AppRequestBuilder<TranscodeType> thumbnail(float sizeMultiplier) {
        return (AppRequestBuilder<TranscodeType>)super.a(sizeMultiplier);
    }

    public AppRequestBuilder<TranscodeType> load(Object model) {
        return (AppRequestBuilder<TranscodeType>)super.a(model);
    }

    public AppRequestBuilder<TranscodeType> load(Bitmap bitmap) {
        return (AppRequestBuilder<TranscodeType>)super.a(bitmap);
    }

    public AppRequestBuilder<TranscodeType> load(String string) {
        return (AppRequestBuilder<TranscodeType>)super.a(string);
    }

    public AppRequestBuilder<TranscodeType> loadFile(File file) {
        return (AppRequestBuilder<TranscodeType>)super.a(file);
    }

    public AppRequestBuilder<TranscodeType> load(Integer integer) {
        return (AppRequestBuilder<TranscodeType>)super.a(integer);
    }

    public AppRequestBuilder<TranscodeType> copyRequest() {
        return (AppRequestBuilder<TranscodeType>)super.a();
    }
}
