/*
 * Toolbar that swaps its menu between single-choice and multi-choice modes.
 * setMultiChoiceModeEnabled clears the menu and inflates either the custom menu set through
 * setMenu or a built-in one, hiding the title while multi-choice is on and restoring it
 * afterwards.
 */
package com.alvovan.exfile.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.alvovan.R;
import com.alvovan.exfile.util.FileUtils;

public class FilesListToolbar extends Toolbar {

    /**
     * The title is saved on entering multi-choice mode so it can be put back when leaving it.
     */
    private CharSequence savedTitle;
    private boolean quitButtonEnabled;
    private int menuResId = -1;

    public FilesListToolbar(@NonNull Context context) {
        super(context);
    }

    public FilesListToolbar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FilesListToolbar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setQuitButtonEnabled(boolean quitButtonEnabled) {
        this.quitButtonEnabled = quitButtonEnabled;
    }

    public void setMenu(int menuResId) {
        this.menuResId = menuResId;
    }

    public void setMultiChoiceModeEnabled(boolean multiChoiceModeEnabled) {
        getMenu().clear();
        // A custom menu id above zero overrides both modes: the mode flag is ignored and the
        // navigation icon is left as it is, while the default of -1 selects the built-in menus.
        if (menuResId > 0) {
            inflateMenu(menuResId);
            if (!TextUtils.isEmpty(savedTitle)) {
                setTitle(savedTitle);
            }

        } else if (multiChoiceModeEnabled) {
            inflateMenu(R.menu.files_list_multi_choice);
            savedTitle = getTitle();
            setTitle(null);
            setNavigationIcon(FileUtils
                    .getThemeResourceId(getContext(), R.attr.efp__ic_action_cancel));

        } else {
            inflateMenu(R.menu.files_list_single_choice);
            if (!TextUtils.isEmpty(savedTitle)) {
                setTitle(savedTitle);
            }
            // With quit enabled, single-choice mode keeps a cancel icon; otherwise the icon is
            // removed.
            if (quitButtonEnabled) {
                setNavigationIcon(FileUtils
                        .getThemeResourceId(getContext(), R.attr.efp__ic_action_cancel));
            } else {
                setNavigationIcon(null);
            }
        }
    }
}
