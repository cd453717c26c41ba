/*
 * Asks the user for a folder name. The constructor prepares an AlertDialog builder with the name
 * layout and buttons, show builds and displays the dialog, and a press on OK reads the text field
 * and hands it to the listener set through setListener.
 */
package com.alvovan.exfile.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.alvovan.R;

/**
 * Dialog to get name of the new folder from an end user.
 */
public class NewFolderDialog implements DialogInterface.OnClickListener {

    private AlertDialog.Builder builder;
    @Nullable
    private FolderNameListener listener;

    public interface FolderNameListener {
        /**
         * Called when new folder name was entered by an end user.
         *
         * @param name Folder name.
         */
        void onNameEntered(@NonNull String name);
    }


    public NewFolderDialog(@NonNull Context context) {
        builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.efp__new_folder);
        LayoutInflater inflater = LayoutInflater.from(context);
        builder.setView(inflater.inflate(R.layout.efp__new_folder, null));
        builder.setPositiveButton(android.R.string.ok, this);
        // Cancel gets no click listener, so onClick runs only for the OK button.
        builder.setNegativeButton(android.R.string.cancel, null);
    }


    public void setListener(FolderNameListener listener) {
        this.listener = listener;
    }


    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The name view lives in the inflated layout, so it is looked up on the dialog at click
        // time; nothing is reported if either the view or the listener is missing.
        TextView nameView = (TextView) ((AlertDialog) dialogInterface).findViewById(R.id.name);
        if (listener != null && nameView != null) {
            listener.onNameEntered(nameView.getText().toString());
        }
    }


    public void show() {
        builder.show();
    }
}
