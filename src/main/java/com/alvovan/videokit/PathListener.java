/*
 * Callback receiving the path that is currently selected.
 */
package com.alvovan.videokit;

public interface PathListener {
    public void onPathSelected(String currentPath);
}
