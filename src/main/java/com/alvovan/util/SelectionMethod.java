/*
 * Maps each selection source to a fixed int code and back.
 */
package com.alvovan.util;

/**
 * Provides the source method of a selection.
 */
public enum SelectionMethod {
    METHOD_BY_POSITION(0),
    METHOD_BY_ID(1),
    METHOD_BY_PATH(2),
    METHOD_BY_URI(3),
    METHOD_UNKNOWN(99);

    private final int m_Code;

    SelectionMethod(int code) {
        this.m_Code = code;
    }

    public int getCode() {
        return m_Code;
    }

    /**
     * Searches values() linearly, so any code without a match, e.g. 7, yields METHOD_UNKNOWN, just
     * as 99 does.
     */
    public static SelectionMethod fromCode(int code) {
        SelectionMethod result = METHOD_UNKNOWN;
        SelectionMethod[] methods = values();
        for (SelectionMethod method : methods) {
            if (code == method.getCode()) {
                result = method;
                break;
            }
        }
        return result;
    }
}
