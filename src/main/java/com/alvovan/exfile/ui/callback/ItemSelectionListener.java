package com.alvovan.exfile.ui.callback;

/**
 * Conveys item selection events.
 */
public interface ItemSelectionListener {

    /**
     * Called when new item has been selected.
     *
     * @param position Position of selected item.
     */
    void onItemSelected(int position);

    /**
     * Called when item has been deselected.
     *
     * @param position Position of deselected item.
     */
    void onItemDeselected(int position);
}
