package com.alvovan.util;

import android.util.Base64;

/**
 * Encodes log messages as Base64 text; flags are android.util.Base64's.
 */
public class ByteEncoder {

    public static String encode(byte[] input, int flags) {
        return Base64.encodeToString(input, flags);
    }
}
