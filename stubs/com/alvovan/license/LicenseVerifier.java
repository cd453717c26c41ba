// Stand-in for the app's licence check of its installed copy (the store's licensing service is not
// available here): it always refuses.
package com.alvovan.license;

import android.app.Activity;

public class LicenseVerifier {

    public static boolean isValid(Activity activity) {
        return false;
    }
}
