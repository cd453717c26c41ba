/*
 * Static entry points that pass a Context, Activity, FragmentActivity or support Fragment to
 * Glide.with and cast the returned RequestManager to GlideRequestManager. The cast holds only when
 * Glide builds GlideRequestManager instances; otherwise each call throws ClassCastException.
 */
package com.alvovan;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.bumptech.glide.Glide;

/**
 * Glide helper methods
 */
public final class GlideHelper {

    @NonNull
    public static GlideRequestManager with(@NonNull Context context) {
        return (GlideRequestManager) Glide.with(context);
    }

    @NonNull
    public static GlideRequestManager with(@NonNull Activity activity) {
        return (GlideRequestManager) Glide.with(activity);
    }

    @NonNull
    public static GlideRequestManager with(@NonNull FragmentActivity activity) {
        return (GlideRequestManager) Glide.with(activity);
    }

    @NonNull
    public static GlideRequestManager with(@NonNull Fragment fragment) {
        return (GlideRequestManager) Glide.with(fragment);
    }
}
