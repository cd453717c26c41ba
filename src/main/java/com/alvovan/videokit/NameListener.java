/*
 * Callback receiving the new file name after it is changed.
 */
package com.alvovan.videokit;

public interface NameListener {
    public void onNameChanged(String newFileName);
}
