package com.km.cutpaste;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class AppRequestManager extends RequestManager {
    @Override
    public RequestBuilder a(Bitmap bitmap) {
        return load(bitmap);
    }

    @Override
    public RequestBuilder a(File file) {
        return loadFile(file);
    }

    @Override
    public RequestBuilder a(Class resourceClass) {
        return as(resourceClass);
    }

    @Override
    public RequestBuilder a(Integer integer) {
        return load(integer);
    }

    @Override
    public RequestBuilder a(String string) {
        return load(string);
    }

    @Override
    public RequestBuilder f() {
        return asBitmap();
    }

    @Override
    public RequestBuilder g() {
        return asDrawable();
    }

    public AppRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    public <ResourceType> AppRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        return new AppRequestBuilder(a, this, resourceClass, b);
    }

    public AppRequestBuilder<Bitmap> asBitmap() {
        return (AppRequestBuilder)super.f();
    }

    public AppRequestBuilder<Drawable> asDrawable() {
        return (AppRequestBuilder)super.g();
    }

    public AppRequestBuilder<Drawable> load(Bitmap bitmap) {
        return (AppRequestBuilder) super.a(bitmap);
    }

    public AppRequestBuilder<Drawable> load(String string) {
        return (AppRequestBuilder) super.a(string);
    }

    public AppRequestBuilder<Drawable> loadFile(File file) {
        return (AppRequestBuilder)super.a(file);
    }

    public AppRequestBuilder<Drawable> load(Integer integer) {
        return (AppRequestBuilder)super.a(integer);
    }

    // Options of another type are wrapped so that requests always carry AppRequestOptions
    @Override
    protected void a(RequestOptions toSet) {
        if (toSet instanceof AppRequestOptions) {
            super.a(toSet);
        } else {
            super.a((new AppRequestOptions()).applyOptions(toSet));
        }

    }
}
