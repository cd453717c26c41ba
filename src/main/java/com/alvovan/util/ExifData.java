/*
 * Holds an image's width, height and orientation, each zero by default, and copies them to and
 * from a Bundle under fixed keys so they survive saved instance state.
 */
package com.alvovan.util;

import android.os.Bundle;

public class ExifData {

    public int imageWidth = 0;
    public int imageHeight = 0;
    public int orientation = 0;

    public void saveState(Bundle intoBundle) {
        intoBundle.putInt("ExifData.m_ImageWidth", imageWidth);
        intoBundle.putInt("ExifData.m_ImageHeight", imageHeight);
        intoBundle.putInt("ExifData.m_Orientation", orientation);
    }

    public void restoreState(Bundle fromBundle) {
        // Missing keys restore as 0, the same as the defaults.
        imageWidth = fromBundle.getInt("ExifData.m_ImageWidth", 0);
        imageHeight = fromBundle.getInt("ExifData.m_ImageHeight", 0);
        orientation = fromBundle.getInt("ExifData.m_Orientation", 0);
    }
}
