// Stand-in for Google Mobile Ads' VideoController (ads are not served here).
package com.google.android.gms.ads;

public class VideoController {

    /**
     * hasVideoContent
     */
    public boolean b() {
        return false;
    }
}
