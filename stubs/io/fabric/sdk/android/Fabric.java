// Stand-in for Fabric's kit loader (the crash-reporting service is not rebuilt): it starts no kit.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
