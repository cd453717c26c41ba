/*
 * Extends Glide's RequestOptions so that every option call returns GlideRequestOptions and chains
 * keep this type. Some overrides carry Glide's method names and forward to final methods with
 * other names, which call the super version and cast the result. Methods that keep Glide's own
 * names call super directly. GlideRequestManager.setRequestOptions and the GlideRequestBuilder
 * setters copy any other RequestOptions into one of these through merge.
 */
package com.alvovan;

import android.graphics.Bitmap;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request options whose setters return this type, so that option calls can be chained.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {

    /**
     * Each override below forwards to a named method further down, which calls super, never the
     * override, so there is no recursion; the named methods' casts assume super returns a
     * GlideRequestOptions. Where a named method has the real name itself, it is the override.
     */
    @Override
    @CheckResult
    @NonNull
    public RequestOptions apply(@NonNull RequestOptions options) {
        // Copies the settings of options into this object through merge, which calls super.apply.
        return merge(options);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions signature(@NonNull Key transformation) {
        // Takes two hops: signature goes to transform(Key), which calls super.signature. The Key
        // overload of transform is picked by the argument's static type.
        return transform(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions transform(@NonNull Transformation transformation) {
        // The raw Transformation reaches transformBitmap's Transformation<Bitmap> parameter
        // through an unchecked conversion, so a transformation of another resource type is not
        // rejected at compile time.
        return transformBitmap(transformation);
    }

    /**
     * clone goes through duplicate, so copies keep this subclass type.
     */
    @Override
    @CheckResult
    public GlideRequestOptions clone() {
        return duplicate();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions onlyRetrieveFromCache(boolean value) {
        return isLocalOnly(value);
    }

    @Override
    @NonNull
    public RequestOptions autoClone() {
        // autoClone and lock forward to autoCloneOptions and lockOptions, which cast the results
        // of super.autoClone and super.lock.
        return autoCloneOptions();
    }

    @Override
    @NonNull
    public RequestOptions lock() {
        return lockOptions();
    }

    /**
     * The six center-scaling overrides from here on map by name: optionalFitCenter to
     * optionalFitToCenter, optionalCenterCrop to optionalCropToCenter, optionalCenterInside to
     * optionalInsideCenter, centerInside to insideCenter, fitCenter to fitToCenter, and centerCrop
     * to cropToCenter.
     */
    @Override
    @CheckResult
    @NonNull
    public RequestOptions optionalFitCenter() {
        return optionalFitToCenter();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions optionalCenterCrop() {
        return optionalCropToCenter();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions optionalCenterInside() {
        return optionalInsideCenter();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions centerInside() {
        return insideCenter();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions fitCenter() {
        return fitToCenter();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions centerCrop() {
        return cropToCenter();
    }

    /**
     * The 0 to 1 FloatRange is only an annotation. Nothing here checks the value before it goes to
     * super.sizeMultiplier.
     */
    @CheckResult
    @NonNull
    public final GlideRequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float value) {
        return (GlideRequestOptions) super.sizeMultiplier(value);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions isLocalOnly(boolean value) {
        return (GlideRequestOptions) super.onlyRetrieveFromCache(value);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(strategy);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions priority(@NonNull Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions placeholder(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.placeholder(resourceId);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions skipMemoryCache(boolean skip) {
        return (GlideRequestOptions) super.skipMemoryCache(skip);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions override(int width, int height) {
        return (GlideRequestOptions) super.override(width, height);
    }

    /**
     * Overloads transform(Transformation). A Key argument lands here and sets the signature, while
     * a Transformation goes to the override above.
     */
    @CheckResult
    @NonNull
    public final GlideRequestOptions transform(@NonNull Key transformation) {
        return (GlideRequestOptions) super.signature(transformation);
    }

    /**
     * Backs clone. The cast holds only if super.clone keeps the runtime class, as Object.clone
     * does.
     */
    @CheckResult
    public final GlideRequestOptions duplicate() {
        return (GlideRequestOptions) super.clone();
    }

    /**
     * The compiler checks that value matches the Option's type T.
     */
    @CheckResult
    @NonNull
    public final <T> GlideRequestOptions set(@NonNull Option<T> option, @NonNull T value) {
        return (GlideRequestOptions) super.set(option, value);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions decode(@NonNull Class<?> resourceClass) {
        return (GlideRequestOptions) super.decode(resourceClass);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions format(@NonNull DecodeFormat format) {
        return (GlideRequestOptions) super.format(format);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.downsample(strategy);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions cropToCenter() {
        return (GlideRequestOptions) super.centerCrop();
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions fitToCenter() {
        return (GlideRequestOptions) super.fitCenter();
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions insideCenter() {
        return (GlideRequestOptions) super.centerInside();
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions optionalInsideCenter() {
        return (GlideRequestOptions) super.optionalCenterInside();
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions optionalCropToCenter() {
        return (GlideRequestOptions) super.optionalCenterCrop();
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions transformBitmap(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.transform(transformation);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions optionalFitToCenter() {
        return (GlideRequestOptions) super.optionalFitCenter();
    }

    /**
     * Used by GlideRequestManager.setRequestOptions and the GlideRequestBuilder setters to copy
     * the settings of another RequestOptions into a fresh GlideRequestOptions.
     */
    @CheckResult
    @NonNull
    public final GlideRequestOptions merge(@NonNull RequestOptions options) {
        return (GlideRequestOptions) super.apply(options);
    }

    @NonNull
    public final GlideRequestOptions lockOptions() {
        return (GlideRequestOptions) super.lock();
    }

    @NonNull
    public final GlideRequestOptions autoCloneOptions() {
        return (GlideRequestOptions) super.autoClone();
    }
}
