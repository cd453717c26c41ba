/*
 * Callback receiving the integer id of a selected menu entry.
 */
package com.alvovan.videokit;

public interface MenuSelectionListener {
    public void onMenuSelected(int menuId);
}
