package com.alvovan.exp;

/**
 * ffmpeg could not handle a media file. Reported to crash reporting, never thrown.
 */
public class FFMPEGFailException extends Exception {

    public FFMPEGFailException() {
    }

    public FFMPEGFailException(String message) {
        super(message);
    }
}
