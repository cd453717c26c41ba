// Stand-in for the class Glide's annotation processor generates (it is not run here): it hands
// Glide the app's GlideConfigModule and makes every RequestManager a GlideRequestManager.
package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.alvovan.GlideConfigModule;
import com.alvovan.GlideRequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.util.Collections;
import java.util.Set;

final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    private final GlideConfigModule appGlideModule = new GlideConfigModule();

    GeneratedAppGlideModuleImpl() {
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide,
                                   @NonNull Registry registry) {
        // Only the app module's components are registered here; Glide's generated class would also
        // register those of each library module it found, ahead of the app module's.
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return new RequestManagerRetriever.RequestManagerFactory() {
            @NonNull
            @Override
            public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                                        @NonNull RequestManagerTreeNode treeNode,
                                        @NonNull Context context) {
                return new GlideRequestManager(glide, lifecycle, treeNode, context);
            }
        };
    }
}
