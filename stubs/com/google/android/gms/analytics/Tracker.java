// Stand-in for Google Analytics' Tracker (the service is not rebuilt): it sends nothing.
package com.google.android.gms.analytics;

public class Tracker extends d {
}
