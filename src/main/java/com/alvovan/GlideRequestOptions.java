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
     * Each one- or two-letter override forwards to a named method below, which calls super, never
     * the override, so there is no recursion; the named methods' casts assume super returns a
     * GlideRequestOptions.
     */
    @Override
    @CheckResult
    @NonNull
    public RequestOptions b(@FloatRange(from = 0.0, to = 1.0) float value) {
        return sizeMultiplier(value);
    }

    /**
     * b(int) sets the placeholder resource, unlike b(int, int), which passes width and height to
     * override.
     */
    @Override
    @CheckResult
    @NonNull
    public RequestOptions b(@DrawableRes int resourceId) {
        return placeholder(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions b(int width, int height) {
        return override(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions b(@NonNull RequestOptions options) {
        return merge(options);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions b(@NonNull Priority priority) {
        return priority(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions b(@NonNull DecodeFormat format) {
        return format(format);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions b(@NonNull DownsampleStrategy strategy) {
        return downsample(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions b(@NonNull DiskCacheStrategy strategy) {
        return diskCacheStrategy(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions b(@NonNull Key transformation) {
        return transform(transformation);
    }

    /**
     * The value's type is not checked against the option's type here, unlike the generic set
     * below.
     */
    @Override
    @CheckResult
    @NonNull
    public RequestOptions b(@NonNull Option option, @NonNull Object value) {
        return set(option, value);
    }

    /**
     * This raw signature accepts any Transformation, while transformBitmap below only compiles
     * with Transformation<Bitmap>.
     */
    @Override
    @CheckResult
    @NonNull
    public RequestOptions b(@NonNull Transformation transformation) {
        return transformBitmap(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions b(@NonNull Class resourceClass) {
        return decode(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions c(boolean skip) {
        return skipMemoryCache(skip);
    }

    /**
     * clone and r both go through duplicate, so copies keep this subclass type.
     */
    @Override
    @CheckResult
    public Object clone() {
        return duplicate();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions d(boolean value) {
        return isLocalOnly(value);
    }

    @Override
    @NonNull
    public RequestOptions j() {
        return autoCloneOptions();
    }

    @Override
    @NonNull
    public RequestOptions k() {
        return lockOptions();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions l() {
        return optionalFitToCenter();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions m() {
        return optionalCropToCenter();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions n() {
        return optionalInsideCenter();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions o() {
        return insideCenter();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions p() {
        return fitToCenter();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions q() {
        return cropToCenter();
    }

    @Override
    @CheckResult
    public RequestOptions r() {
        return duplicate();
    }

    /**
     * The 0.0 to 1.0 range is only an annotation; values outside it are passed on unchanged.
     */
    @CheckResult
    @NonNull
    public final GlideRequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float value) {
        return (GlideRequestOptions) super.b(value);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions isLocalOnly(boolean value) {
        return (GlideRequestOptions) super.d(value);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (GlideRequestOptions) super.b(strategy);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions priority(@NonNull Priority priority) {
        return (GlideRequestOptions) super.b(priority);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions placeholder(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.b(resourceId);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions skipMemoryCache(boolean skip) {
        return (GlideRequestOptions) super.c(skip);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions override(int width, int height) {
        return (GlideRequestOptions) super.b(width, height);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions transform(@NonNull Key transformation) {
        return (GlideRequestOptions) super.b(transformation);
    }

    @CheckResult
    public final GlideRequestOptions duplicate() {
        return (GlideRequestOptions) super.r();
    }

    /**
     * The type parameter ties the value to the option, so mismatched pairs fail at compile time.
     */
    @CheckResult
    @NonNull
    public final <T> GlideRequestOptions set(@NonNull Option<T> option, @NonNull T value) {
        return (GlideRequestOptions) super.b(option, value);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions decode(@NonNull Class<?> resourceClass) {
        return (GlideRequestOptions) super.b(resourceClass);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions format(@NonNull DecodeFormat format) {
        return (GlideRequestOptions) super.b(format);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.b(strategy);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions cropToCenter() {
        return (GlideRequestOptions) super.q();
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions fitToCenter() {
        return (GlideRequestOptions) super.p();
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions insideCenter() {
        return (GlideRequestOptions) super.o();
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions optionalInsideCenter() {
        return (GlideRequestOptions) super.n();
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions optionalCropToCenter() {
        return (GlideRequestOptions) super.m();
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions transformBitmap(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.b(transformation);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions optionalFitToCenter() {
        return (GlideRequestOptions) super.l();
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions merge(@NonNull RequestOptions options) {
        return (GlideRequestOptions) super.b(options);
    }

    @NonNull
    public final GlideRequestOptions lockOptions() {
        return (GlideRequestOptions) super.k();
    }

    @NonNull
    public final GlideRequestOptions autoCloneOptions() {
        return (GlideRequestOptions) super.j();
    }
}
