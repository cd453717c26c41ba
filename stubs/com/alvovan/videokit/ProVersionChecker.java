// Stand-in for the store's purchase check of the pro version (billing is not available here):
// it always answers that the pro version was not bought.
package com.alvovan.videokit;

public class ProVersionChecker {

    public static boolean isProVersion() {
        return false;
    }
}
