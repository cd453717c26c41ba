/*
 * Extends Glide's RequestBuilder with named setters that return this subclass, so chains keep the
 * extra methods. The overridden load, listener, apply and transition methods forward to named
 * methods that call the super version and cast its result back, which avoids recursion. The option
 * setters edit the builder's requestOptions field in place. They convert it to GlideRequestOptions
 * through merge when it holds some other RequestOptions. Instances come from
 * GlideRequestManager.asType, which calls the package-private constructor.
 */
package com.alvovan;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * A {@link RequestBuilder} whose option setters apply {@link GlideRequestOptions}
 * and return this type, so that calls can be chained.
 *
 * @param <TranscodeType> The type of resource the load will attempt to decode and display.
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Which load overload runs is fixed at compile time by the argument's static type. Each one
     * reaches the matching super.load overload through its set*Model method.
     */
    @Override
    @CheckResult
    @NonNull
    public RequestBuilder load(@Nullable Uri o) {
        return setUriModel(o);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder listener(@Nullable RequestListener requestListener) {
        return setListener(requestListener);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder apply(@NonNull RequestOptions o) {
        return setRequestOptions(o);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder transition(@NonNull TransitionOptions transition) {
        return setTransitionOptions(transition);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder load(@Nullable File o) {
        return setFileModel(o);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder load(@Nullable Object o) {
        return setModel(o);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder load(@Nullable String o) {
        return setStringModel(o);
    }

    /**
     * clone goes through duplicate, so copies keep this subclass type.
     */
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> clone() {
        return duplicate();
    }

    /**
     * Package-private, so classes outside com.alvovan get builders through
     * GlideRequestManager.asType.
     */
    GlideRequestBuilder(@NonNull Glide glide, RequestManager requestManager,
                        @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Stores strategy as the disk cache strategy of this builder's options, through
     * GlideRequestOptions.diskCacheStrategy.
     */
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> setPriority(@NonNull DiskCacheStrategy strategy) {
        // If getMutableOptions() is not a GlideRequestOptions, requestOptions is first merged into
        // a new one so earlier settings are kept. The result is stored in requestOptions, so this
        // builder changes even when the returned value is ignored. The setters below follow the
        // same pattern.
        if (getMutableOptions() instanceof GlideRequestOptions) {
            // getMutableOptions() is evaluated twice, once for the instanceof test and once for
            // the cast. Both calls must yield the same object for the cast to hold.
            requestOptions = ((GlideRequestOptions) getMutableOptions()).diskCacheStrategy(strategy);
        } else {
            requestOptions = new GlideRequestOptions().merge(requestOptions).diskCacheStrategy(strategy);
        }
        return this;
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> setPlaceholder(@DrawableRes int resourceId) {
        // @DrawableRes is only a lint check; nothing here rejects an int that is not a drawable
        // resource id.
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).placeholder(resourceId);
        } else {
            requestOptions = new GlideRequestOptions().merge(requestOptions).placeholder(resourceId);
        }
        return this;
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> setSkipCache(boolean value) {
        // Passes value to skipMemoryCache, so true makes the load bypass Glide's memory cache.
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).skipMemoryCache(value);
        } else {
            requestOptions = new GlideRequestOptions().merge(requestOptions).skipMemoryCache(value);
        }
        return this;
    }

    /**
     * Passes the Key through GlideRequestOptions.transform(Key), which calls super.signature. The
     * key is therefore stored as the request signature, not as a transformation.
     */
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> setOptions(@NonNull Key transformation) {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).transform(transformation);
        } else {
            requestOptions = new GlideRequestOptions().merge(requestOptions).transform(transformation);
        }
        return this;
    }

    /**
     * Uses the non-optional fitCenter, while cropCenterOption below uses the optional center-crop
     * variant.
     */
    @CheckResult
    public GlideRequestBuilder<TranscodeType> fitCenterOption() {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).fitToCenter();
        } else {
            requestOptions = new GlideRequestOptions().merge(requestOptions).fitToCenter();
        }
        return this;
    }

    @CheckResult
    public GlideRequestBuilder<TranscodeType> cropCenterOption() {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).optionalCropToCenter();
        } else {
            requestOptions = new GlideRequestOptions().merge(requestOptions).optionalCropToCenter();
        }
        return this;
    }

    /**
     * Goes through transformBitmap, which calls super.transform with the Bitmap transformation.
     */
    @CheckResult
    public GlideRequestBuilder<TranscodeType> setBitmapTransform(@NonNull Transformation<Bitmap> transformation) {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).transformBitmap(transformation);
        } else {
            requestOptions = new GlideRequestOptions().merge(requestOptions).transformBitmap(transformation);
        }
        return this;
    }

    @CheckResult
    public GlideRequestBuilder<TranscodeType> setCircleCrop() {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).optionalFitToCenter();
        } else {
            requestOptions = new GlideRequestOptions().merge(requestOptions).optionalFitToCenter();
        }
        return this;
    }

    /**
     * Also reached through the apply override. The cast assumes super.apply returns a
     * GlideRequestBuilder.
     */
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> setRequestOptions(@NonNull RequestOptions o) {
        return (GlideRequestBuilder<TranscodeType>) super.apply(o);
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> setTransitionOptions(
            @NonNull TransitionOptions<?, ? super TranscodeType> transition) {
        return (GlideRequestBuilder<TranscodeType>) super.transition(transition);
    }

    /**
     * The listener type is tied to TranscodeType, unlike the raw listener override that forwards
     * here.
     */
    @CheckResult
    public GlideRequestBuilder<TranscodeType> setListener(
            @Nullable RequestListener<TranscodeType> requestListener) {
        return (GlideRequestBuilder<TranscodeType>) super.listener(requestListener);
    }

    /**
     * Calls super.load(Object) even when the value is a String or Uri, because overloads are
     * chosen by static type. For example, setModel((Object) "a") does not reach load(String).
     */
    @CheckResult
    public GlideRequestBuilder<TranscodeType> setModel(@Nullable Object o) {
        return (GlideRequestBuilder<TranscodeType>) super.load(o);
    }

    @CheckResult
    public GlideRequestBuilder<TranscodeType> setStringModel(@Nullable String o) {
        return (GlideRequestBuilder<TranscodeType>) super.load(o);
    }

    @CheckResult
    public GlideRequestBuilder<TranscodeType> setUriModel(@Nullable Uri o) {
        return (GlideRequestBuilder<TranscodeType>) super.load(o);
    }

    @CheckResult
    public GlideRequestBuilder<TranscodeType> setFileModel(@Nullable File o) {
        return (GlideRequestBuilder<TranscodeType>) super.load(o);
    }

    /**
     * Backs clone. The cast holds only if super.clone keeps the runtime class, as Object.clone
     * does.
     */
    @CheckResult
    public GlideRequestBuilder<TranscodeType> duplicate() {
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }
}
