package com.alvovan.codec;

/**
* A set of possible video rotations required in FFmpeg video transcoding.
*/
public enum VideoRotation {
ROTATE_90CW, // Rotate 90 degrees clockwise
ROTATE_90CCW, // Rotate 90 degrees counter clock wise
ROTATE_180, // Rotate 180 degrees
/**
 * The two flips mirror the frame instead of turning it.
 */
FLIP_HORIZONTAL, // Flip horizontally
FLIP_VERTICAL // Flip vertically

}
