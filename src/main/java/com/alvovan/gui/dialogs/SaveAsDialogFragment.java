/*
 * The action travels as the Bundle its saveState fills, never as a field of the arguments:
 * newInstance and onSaveInstanceState both write it under "m_Action", and onCreateDialog rebuilds
 * the action from whichever bundle applies. onAttach and onDetach keep the host listener set only
 * while the fragment is attached, and every button handler checks it for null before reporting.
 * The OK handler sets the entered name on the rebuilt action's output path and then hands that
 * action to the host.
 */
package com.alvovan.gui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alvovan.R;
import com.alvovan.action.FfmpegAction;
import com.alvovan.action.FileProcessAction;
import com.alvovan.gui.IconContextMenu;
import com.alvovan.util.AppLog;
import com.alvovan.util.FileUtils;

/**
 * Asks for the name under which the result of an action is saved, in the folder and with the
 * extension of its output path, and optionally offers to overwrite the original instead. The
 * choice goes to the hosting activity as IconContextMenu.MenuItemListener item 2 (save as new,
 * the action's output path renamed) or item 1 (overwrite) of menu 20; a cancel as onCancelled(20).
 */
public class SaveAsDialogFragment extends SafeDialogFragment {

    /**
     * Rebuilt in onCreateDialog and null before then; onSaveInstanceState checks this, so a save
     * before the dialog exists writes neither key.
     */
    private FileProcessAction action = null;
    /**
     * When true, onCreateDialog adds the neutral overwrite button.
     */
    private boolean showOverwriteOption = false;
    /**
     * The host activity while it is attached and a listener, otherwise null; each button then
     * skips its report.
     */
    private IconContextMenu.MenuItemListener listener = null;

    /**
     * The action is kept as its saved state under the keys onSaveInstanceState also uses, so
     * onCreateDialog reads either bundle the same way.
     */
    public static SaveAsDialogFragment newInstance(FileProcessAction action, boolean showOverwriteOption) {
        final SaveAsDialogFragment dialog = new SaveAsDialogFragment();
        final Bundle args = new Bundle();
        final Bundle actionState = new Bundle();
        action.saveState(actionState);
        args.putBundle("m_Action", actionState);
        args.putBoolean("m_bShowOverwriteOption", showOverwriteOption);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        // A host that is no listener still gets the dialog, but its buttons report nothing.
        if (context instanceof IconContextMenu.MenuItemListener) {
            listener = (IconContextMenu.MenuItemListener) context;
        } else {
            AppLog.warn("SaveAsDialogFragment.onAttach, the activity is no MenuItemListener");
        }
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both keys are written together, since onCreateDialog reads both from whichever bundle it
        // picks.
        if (action != null) {
            final Bundle actionState = new Bundle();
            action.saveState(actionState);
            outState.putBundle("m_Action", actionState);
            outState.putBoolean("m_bShowOverwriteOption", showOverwriteOption);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A saved state exists only after recreation and then wins over the arguments, so the
        // range of choices and the action come from the last save.
        final Bundle state = (savedInstanceState == null) ? getArguments() : savedInstanceState;
        action = FfmpegAction.createFromBundle(state.getBundle("m_Action"));
        showOverwriteOption = state.getBoolean("m_bShowOverwriteOption");

        final String outputPath = action.getOutputPath();
        final View layout = getSafeActivity().getLayoutInflater().inflate(R.layout.video_rename_text_entry, null);
        final EditText editText = (EditText) layout.findViewById(R.id.video_rename_edit);
        // The field starts with the output name without folder or extension, e.g. "a_crop" for
        // "/sdcard/a_crop.mp4".
        editText.setText(FileUtils.getFileNameWithoutExtension(outputPath));

        final AlertDialog.Builder builder = new AlertDialog.Builder(getSafeActivity())
                .setTitle(R.string.SAVE_AS_NEW)
                .setView(layout)
                .setIcon(R.drawable.ic_action_saveas)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the name changes; the folder and the extension stay. For example
                        // "/sdcard/a_crop.mp4" with "holiday" entered gives "/sdcard/holiday.mp4".
                        final String newPath = FileUtils.getParentPath(outputPath) + "/"
                                + editText.getText().toString().trim() + "."
                                + FileUtils.getExtension(outputPath);
                        // the result itself may keep its name
                        if (!newPath.equals(outputPath) && FileUtils.exists(newPath)) {
                            // A name taken by another file shows a message and reports a cancel,
                            // leaving the action's output path as it was.
                            Toast.makeText(getSafeActivity(), R.string.error_file_exists, Toast.LENGTH_SHORT).show();
                            if (listener != null) {
                                listener.onCancelled(20);
                            }
                            return;
                        }
                        // The path is changed only after the existence check passes, so item 2
                        // always carries a name that is free or unchanged.
                        action.setOutputPath(newPath);
                        if (listener != null) {
                            listener.onItemSelected(20, 2, action);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancelled(20);
                        }
                    }
                });
        // The overwrite button reports item 1 with the output path the action already had,
        // ignoring whatever was typed into the field.
        if (showOverwriteOption) {
            builder.setNeutralButton(R.string.OVERWRITE_ORIGINAL, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onItemSelected(20, 1, action);
                    }
                }
            });
        }
        return builder.create();
    }
}
