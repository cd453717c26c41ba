// Stand-in for the app's native library loader: the native ffmpeg it loads is replaced by
// com.alvovan.ffmpeg.NativeWrapper in stubs/, which runs Debian's ffmpeg, so there is nothing to load.
package com.alvovan.loader;

import android.content.Context;

public class ModuleLoader {

    public static void init(Context context, boolean loadAll) {
    }
}
