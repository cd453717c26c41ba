/*
 * Mutable box for a single string, read and written through a public field.
 */
package com.alvovan.videokit;

public class ValueHolder {

    /**
     * The value.
     */
    public String value;
}
