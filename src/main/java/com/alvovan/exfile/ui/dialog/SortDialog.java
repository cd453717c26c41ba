/*
 * Shows the sorting options from a string array as a list dialog, turns the tapped row's index
 * into a SortingType and passes that type to the listener.
 */
package com.alvovan.exfile.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.alvovan.R;
import com.alvovan.exfile.ExFilePicker.SortingType;

/**
 * Creates a new sorting dialog.
 */
public class SortDialog implements DialogInterface.OnClickListener {

    private SortListener listener;
    private final AlertDialog.Builder builder;

    public SortDialog(Context context) {
        builder = new AlertDialog.Builder(context);
        // The rows come from the resource array, so the array's order must match the index mapping
        // in onClick.
        builder.setItems(context.getResources().getStringArray(R.array.efp__sorting_types), this);
    }


    public void setListener(SortListener listener) {
        this.listener = listener;
    }


    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Indices 0 to 5 map to name, size and date, ascending then descending for each; any other
        // index leaves NAME_ASC.
        SortingType type = SortingType.NAME_ASC;
        switch (i) {
            case 0:
                type = SortingType.NAME_ASC;
                break;
            case 1:
                type = SortingType.NAME_DESC;
                break;
            case 2:
                type = SortingType.SIZE_ASC;
                break;
            case 3:
                type = SortingType.SIZE_DESC;
                break;
            case 4:
                type = SortingType.DATE_ASC;
                break;
            case 5:
                type = SortingType.DATE_DESC;
                break;
        }
        listener.onSortSelected(type);
    }


    /**
     * Each call builds and shows a new dialog from the same builder.
     */
    public void show() {
        builder.show();
    }

    public interface SortListener {

        void onSortSelected(SortingType type);
    }
}
