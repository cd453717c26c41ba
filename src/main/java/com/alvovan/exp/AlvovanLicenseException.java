package com.alvovan.exp;

/**
 * The licence check failed. Reported to crash reporting, never thrown.
 */
public class AlvovanLicenseException extends Exception {

    public AlvovanLicenseException() {
    }

    public AlvovanLicenseException(String message) {
        super(message);
    }
}
