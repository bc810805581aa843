package com.km.cutpaste;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.g;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class AppRequestOptions extends RequestOptions implements Cloneable {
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
    public BaseRequestOptions a(Transformation bitmapTransforms) {
        return bitmapTransform(bitmapTransforms);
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
    public BaseRequestOptions b(float sizeMultiplier) {
        return sizeMultiplier(sizeMultiplier);
    }

    @Override
    public BaseRequestOptions b(int width, int height) {
        return size(width, height);
    }

    @Override
    public BaseRequestOptions b(BaseRequestOptions other) {
        return applyOptions(other);
    }

    @Override
    public BaseRequestOptions b(boolean onlyRetrieveFromCache) {
        return onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    @Override
    public BaseRequestOptions c() {
        return copyOptions();
    }

    @Override
    public Object clone() {
        return copyOptions();
    }

    @Override
    public BaseRequestOptions f() {
        return centerCrop();
    }

    @Override
    public BaseRequestOptions g() {
        return fitCenter();
    }

    @Override
    public BaseRequestOptions h() {
        return centerInside();
    }

    @Override
    public BaseRequestOptions i() {
        return circleCrop();
    }

    @Override
    public BaseRequestOptions j() {
        return optionalCenterCrop();
    }

    @Override
    public BaseRequestOptions k() {
        return optionalFitCenter();
    }

    @Override
    public BaseRequestOptions l() {
        return optionalCenterInside();
    }

    public AppRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (AppRequestOptions)super.b(sizeMultiplier);
    }

    public AppRequestOptions skipMemoryCache(boolean skip) {
        return (AppRequestOptions)super.a(skip);
    }

    public AppRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (AppRequestOptions)super.a(strategy);
    }

    public AppRequestOptions priority(Priority priority) {
        return (AppRequestOptions)super.a(priority);
    }

    public AppRequestOptions placeholder(Drawable  drawable) {
        return (AppRequestOptions)super.a( drawable);
    }

    public AppRequestOptions error(int resourceId) {
        return (AppRequestOptions)super.a(resourceId);
    }

    public AppRequestOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (AppRequestOptions)super.b(onlyRetrieveFromCache);
    }

    public AppRequestOptions size(int width, int height) {
        return (AppRequestOptions)super.b(width, height);
    }

    public AppRequestOptions signature(g signature) {
        return (AppRequestOptions)super.a(signature);
    }

    public AppRequestOptions copyOptions() {
        return (AppRequestOptions)super.c();
    }

    public <Y> AppRequestOptions set(Option<Y> option, Y value) {
        return (AppRequestOptions)super.a(option, value);
    }

    public AppRequestOptions decode(Class<?> clazz) {
        return (AppRequestOptions)super.a(clazz);
    }

    public AppRequestOptions downsample(DownsampleStrategy downsampleStrategy) {
        return (AppRequestOptions)super.a(downsampleStrategy);
    }

    public AppRequestOptions centerCrop() {
        return (AppRequestOptions)super.f();
    }

    public AppRequestOptions fitCenter() {
        return (AppRequestOptions)super.g();
    }

    public AppRequestOptions centerInside() {
        return (AppRequestOptions)super.h();
    }

    public AppRequestOptions circleCrop() {
        return (AppRequestOptions)super.i();
    }

    public AppRequestOptions bitmapTransform(Transformation<Bitmap> bitmapTransforms) {
        return (AppRequestOptions)super.a(bitmapTransforms);
    }

    public AppRequestOptions optionalCenterCrop() {
        return (AppRequestOptions)super.j();
    }

    public AppRequestOptions applyOptions(BaseRequestOptions<?> other) {
        return (AppRequestOptions)super.b(other);
    }

    public AppRequestOptions optionalFitCenter() {
        return (AppRequestOptions)super.k();
    }

    public AppRequestOptions optionalCenterInside() {
        return (AppRequestOptions)super.l();
    }
}
