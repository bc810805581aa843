/*
 * Hands out AppRequestBuilder instances in place of Glide's plain builders. as creates them
 * directly, while the other overrides cast what the superclass returns, which Glide builds through
 * as. setRequestOptions makes sure the default options kept by the manager are AppRequestOptions.
 */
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
    public AppRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public <ResourceType> AppRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        // The raw construction is unchecked; the class argument fixes the builder's TranscodeType,
        // e.g. Bitmap.class yields a Bitmap builder.
        return new AppRequestBuilder(glide, this, resourceClass, context);
    }

    @Override
    public AppRequestBuilder<Bitmap> asBitmap() {
        // The cast holds because Glide's asBitmap obtains its builder from as, which is overridden
        // above.
        return (AppRequestBuilder)super.asBitmap();
    }

    @Override
    public AppRequestBuilder<Drawable> asDrawable() {
        return (AppRequestBuilder)super.asDrawable();
    }

    @Override
    public AppRequestBuilder<Drawable> load(Bitmap bitmap) {
        return (AppRequestBuilder) super.load(bitmap);
    }

    @Override
    public AppRequestBuilder<Drawable> load(String string) {
        return (AppRequestBuilder) super.load(string);
    }

    /**
     * As in AppRequestBuilder, calling load with a File on this manager would return the base
     * type, so loadFile keeps the subclass type instead.
     */
    public AppRequestBuilder<Drawable> loadFile(File file) {
        return (AppRequestBuilder)super.load(file);
    }

    @Override
    public AppRequestBuilder<Drawable> load(Integer integer) {
        return (AppRequestBuilder)super.load(integer);
    }

    // Options of another type are wrapped so that requests always carry AppRequestOptions
    @Override
    protected void setRequestOptions(RequestOptions toSet) {
        // apply copies every field set on toSet onto a fresh AppRequestOptions, so no setting is
        // lost in the wrap.
        if (toSet instanceof AppRequestOptions) {
            super.setRequestOptions(toSet);
        } else {
            super.setRequestOptions((new AppRequestOptions()).apply(toSet));
        }

    }
}
