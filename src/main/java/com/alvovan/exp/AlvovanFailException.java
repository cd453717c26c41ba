package com.alvovan.exp;

/**
 * An operation of the app failed. Reported to crash reporting, never thrown.
 */
public class AlvovanFailException extends Exception {

    public AlvovanFailException() {
    }

    public AlvovanFailException(String message) {
        super(message);
    }
}
