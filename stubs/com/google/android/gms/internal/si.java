// Stand-in for the Play services type that vx, wy, xy and yp implement: lets them compile; nothing calls it.
package com.google.android.gms.internal;

interface si {
    void a(byte[] input, byte[] output);
}
