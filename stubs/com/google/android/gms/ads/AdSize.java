// Stand-in for Google Mobile Ads' AdSize (ads are not served here).
package com.google.android.gms.ads;

public class AdSize {

    /**
     * Width and height in dp; a width of -1 spans the container.
     */
    public AdSize(int width, int height) {
    }
}
