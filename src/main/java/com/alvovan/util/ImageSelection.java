/*
 * Keeps an ordered set of selected images and tells an optional listener when a selection starts,
 * changes or empties. Adding or removing fires onSelectionStarted or onSelectionCleared before
 * onSelectionChanged, and only when the set actually changed. clearSelection and restoreState
 * modify the set without any callback. The set is carried through a Bundle by saveState and
 * restoreState, which use numbered entries.
 */
package com.alvovan.util;

import android.os.Bundle;

import com.alvovan.videokit.ImageInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ImageSelection {

    /**
     * Insertion-ordered, so getFirstSelected returns the earliest added image still selected and
     * saved state keeps that order. Duplicates are judged by ImageInfo's equals and hashCode.
     */
    private Set<ImageInfo> selectedImages = null;

    private SelectionListener listener = null;

    public ImageSelection() {
        selectedImages = new LinkedHashSet<>();
    }

    public ImageSelection(ImageInfo vid) {
        selectedImages = new LinkedHashSet<>();
        this.addImage(vid);
    }

    /**
     * Returns the live set, not a copy, so changes made through it do not reach the listener.
     */
    public Set<ImageInfo> getSelectedImages() {
        return selectedImages;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    private void notifySelectionChanged() {
        if (null != listener) {
            listener.onSelectionChanged(this.selectedImages);
        }
    }

    private void notifyFirstSelected() {
        if (null != listener) {
            listener.onSelectionStarted();
        }
    }

    private void notifySelectionCleared() {
        if (null != listener) {
            listener.onSelectionCleared();
        }
    }

    public boolean isSelected(ImageInfo vid) {
        if (vid == null) {
            return false;
        }
        return selectedImages.contains(vid);
    }

    public int getCount() {
        return selectedImages.size();
    }

    public void clearSelection() {
        selectedImages.clear();
    }

    /**
     * Returns false for null or for an image already selected, with no callbacks. Going from zero
     * to one image fires onSelectionStarted and then onSelectionChanged.
     */
    public boolean addImage(ImageInfo vid) {
        boolean result = false;
        if (vid == null) {
            result = false;
        } else {
            int countBeforeOperation = selectedImages.size();
            result = selectedImages.add(vid);
            if (result) {
                if (countBeforeOperation == 0) {
                    notifyFirstSelected();
                }
            }
            if (result) {
                notifySelectionChanged();
            }
        }
        return result;
    }

    /**
     * Removing the last image fires onSelectionCleared and then onSelectionChanged with the
     * now-empty set.
     */
    public boolean removeImage(ImageInfo vid) {
        boolean result = false;
        if (vid == null) {
            result = false;
        } else {
            result = selectedImages.remove(vid);
            if (result) {
                if (selectedImages.size() == 0) {
                    notifySelectionCleared();
                }
            }
            if (result) {
                notifySelectionChanged();
            }
        }
        return result;
    }

    public void toggleSelection(ImageInfo img) {
        if (null != img) {
            if (selectedImages.contains(img)) {
                removeImage(img);
            } else {
                addImage(img);
            }
        } else {
            AppLog.error("ImageSelection.toggleSelection, image is Null!");
        }
    }

    public boolean isEmpty() {
        return selectedImages.size() == 0;
    }

    public ImageInfo getFirstSelected() {
        if (!isEmpty()) {
            Iterator<ImageInfo> iterator = selectedImages.iterator();
            return iterator.next();
        }
        return null;
    }

    /**
     * Writes the count under SelectionSize and each image as a nested bundle Vid_0, Vid_1, ... in
     * set order, matching what restoreState reads.
     */
    public void saveState(Bundle state) {
        state.putInt("SelectionSize", selectedImages.size());

        int idx = 0;
        for (ImageInfo vid : selectedImages) {
            Bundle vidState = new Bundle();
            vid.saveToBundle(vidState);
            state.putBundle("Vid_" + idx, vidState);
            idx++;
        }
    }

    /**
     * Adds to the current set rather than replacing it. An index whose bundle is missing still
     * adds a blank ImageInfo.
     */
    public void restoreState(Bundle state) {
        if (state != null) {
            int size = state.getInt("SelectionSize", 0);
            for (int i = 0; i < size; i++) {
                ImageInfo vid = new ImageInfo();
                Bundle vidState = state.getBundle("Vid_" + i);
                if (vidState != null) {
                    vid.restoreFromBundle(vidState);
                }
                selectedImages.add(vid);
            }
        }
    }

    /**
     * A copy, so callers may change the list without touching the selection.
     */
    public List<ImageInfo> getSelectedList() {
        return new ArrayList<>(selectedImages);
    }

    public interface SelectionListener {

        void onSelectionStarted();

        void onSelectionChanged(Set<ImageInfo> selectedVideos);

        void onSelectionCleared();
    }
}
