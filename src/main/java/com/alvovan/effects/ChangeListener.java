/*
 * Declares a single no-argument callback, onChanged, for reporting a change.
 */
package com.alvovan.effects;

public interface ChangeListener {
    public void onChanged();
}
