package com.alvovan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * A {@link RequestManager} that creates {@link GlideRequestBuilder} instances
 * and applies {@link GlideRequestOptions}.
 */
public class GlideRequestManager extends RequestManager {

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder load(@Nullable Uri bitmap) {
        return loadUri(bitmap);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder load(@Nullable File file) {
        return loadFile(file);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder as(@NonNull Class resourceClass) {
        return asType(resourceClass);
    }

    public GlideRequestManager(@NonNull Glide glide,
                               @NonNull Lifecycle lifecycle,
                               @NonNull RequestManagerTreeNode treeNode,
                               @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @NonNull
    @CheckResult
    public <ResourceType> GlideRequestBuilder<ResourceType> asType(
            @NonNull Class<ResourceType> resourceClass) {
        // The builder is built directly here; the as(Class) override above also routes here.
        return new GlideRequestBuilder<>(glide, this, resourceClass, context);
    }

    /**
     * These casts hold only if super.asBitmap, asGif and asDrawable build through as(Class), which
     * this class routes to asType.
     */
    @NonNull
    @CheckResult
    public GlideRequestBuilder<Bitmap> asBitmap() {
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<GifDrawable> asGif() {
        return (GlideRequestBuilder<GifDrawable>) super.asGif();
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.asDrawable();
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<Drawable> loadUri(
            @Nullable Uri bitmap) {
        // Both loaders cast to GlideRequestBuilder<Drawable>, so they rely on super producing a
        // builder of that type.
        return (GlideRequestBuilder<Drawable>) super.load(bitmap);
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<Drawable> loadFile(
            @Nullable File file) {
        return (GlideRequestBuilder<Drawable>) super.load(file);
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions options) {
        // A GlideRequestOptions is passed on as the same object; any other RequestOptions is
        // copied into a new GlideRequestOptions through merge, so super.setRequestOptions only
        // ever receives GlideRequestOptions.
        if (options instanceof GlideRequestOptions) {
            super.setRequestOptions(options);
        } else {
            // wrap plain options so that they are always held as GlideRequestOptions
            super.setRequestOptions(new GlideRequestOptions().merge(options));
        }
    }
}
