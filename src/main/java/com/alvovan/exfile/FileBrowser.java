package com.alvovan.exfile;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the file browser (the ExFilePicker screen) lists and how its files are picked. show starts
 * the screen; the picked files come back to the activity's onActivityResult.
 */
public class FileBrowser implements Serializable {

    /**
     * What is picked: with FILES only files are returned, folders are opened.
     */
    public enum ItemType {
        FILES
    }

    boolean recursive = false;
    /**
     * Lower-case extensions of the listed files.
     */
    final List<String> extensions = new ArrayList<>();
    boolean showHidden = false;
    boolean showFolders = true;
    boolean showThumbnails = false;
    ExFilePicker.SortingType sortOrder = ExFilePicker.SortingType.NAME_ASC;
    String startPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    boolean confirmSelection = true;
    boolean multiSelect = false;
    ItemType itemType = ItemType.FILES;
    boolean allowFolderSelection = false;
    boolean preselect = false;

    /**
     * Lists the files of the subfolders too.
     */
    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    public void setVideoExtensions(String... extensions) {
        this.extensions.addAll(Arrays.asList(extensions));
    }

    public void setImageExtensions(String[] extensions) {
        this.extensions.addAll(Arrays.asList(extensions));
    }

    public void setShowHidden(boolean showHidden) {
        this.showHidden = showHidden;
    }

    public void setShowFolders(boolean showFolders) {
        this.showFolders = showFolders;
    }

    /**
     * Shows a video thumbnail beside each video.
     */
    public void setShowThumbnails(boolean showThumbnails) {
        this.showThumbnails = showThumbnails;
    }

    public void setSortOrder(ExFilePicker.SortingType sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setStartPath(String startPath) {
        this.startPath = startPath;
    }

    /**
     * With confirmation, files are checked and an OK action returns them; without, a tapped file is
     * returned at once.
     */
    public void setConfirmSelection(boolean confirmSelection) {
        this.confirmSelection = confirmSelection;
    }

    /**
     * Lets several files be checked (with confirmation).
     */
    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setItemType(ItemType itemType) {
        this.itemType = itemType;
    }

    /**
     * Lets OK return the open folder itself when no file is checked.
     */
    public void setAllowFolderSelection(boolean allowFolderSelection) {
        this.allowFolderSelection = allowFolderSelection;
    }

    /**
     * Starts with every listed file checked (with confirmation and multi-select).
     */
    public void setPreselect(boolean preselect) {
        this.preselect = preselect;
    }

    public void show(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ExFilePicker.class);
        intent.putExtra(ExFilePicker.EXTRA_BROWSER, this);
        activity.startActivityForResult(intent, requestCode);
    }
}
