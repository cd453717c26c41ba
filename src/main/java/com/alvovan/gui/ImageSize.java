package com.alvovan.gui;

/**
 * Width and height of a picture in pixels; 0 when unknown.
 */
public class ImageSize {
    public int width = 0;
    public int height = 0;
}
