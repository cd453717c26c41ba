// Stand-in for Google Mobile Ads' AdRequest (ads are not served here): it carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    /**
     * No ad was found for the request.
     */
    static final int ERROR_CODE_NO_FILL = 3;

    AdRequest() {
    }

    public static class Builder {

        /**
         * build
         */
        public AdRequest a() {
            return new AdRequest();
        }
    }
}
