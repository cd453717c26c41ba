/*
 * Builds the two save-choice dialogs for a file-processing action: a context menu with "overwrite
 * original" and "save as new" entries, and a save-as dialog fragment. Each factory method passes
 * the given action into the dialog it creates.
 */
package com.alvovan.gui.dialogs;

import android.app.Activity;
import android.os.Bundle;

import com.alvovan.R;
import com.alvovan.action.FileProcessAction;
import com.alvovan.gui.MaterialIconContextMenu;
import com.alvovan.util.AppLog;
import com.alvovan.videokit.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class DialogFactory {

  static public MaterialIconContextMenu createVideoSavingOptionsContextMenu(Activity aActivity, FileProcessAction aAction) {
    if (AppConfig.DEBUG_LOGGING) {
      AppLog.debug("DialogFactory.createVideoSavingOptionsContextMenu");
    }
    // Items are added in this order, so overwrite is listed above save-as-new; each item bundle
    // carries a string, an icon and an int passed unchanged to createItem.
    List<Bundle> menuItems = new ArrayList<>();
    Bundle overwriteItem = MaterialIconContextMenu.createItem(
        R.string.OVERWRITE_ORIGINAL,
        R.drawable.ic_save_white_24dp,
        1
    );
    Bundle saveAsNewItem = MaterialIconContextMenu.createItem(
        R.string.SAVE_AS_NEW,
        R.drawable.ic_action_saveas,
        2
    );
    menuItems.add(overwriteItem);
    menuItems.add(saveAsNewItem);
    // The title is resolved from the activity's resources here; the other arguments go to
    // newInstance unchanged.
    return MaterialIconContextMenu.newInstance(menuItems, aActivity.getString(R.string.SAVING_OPTIONS), 19, aAction, true);
  }

  public static SaveAsDialogFragment createSaveAsDialog(FileProcessAction aAction, boolean aShowOverwriteOption) {
    return SaveAsDialogFragment.newInstance(aAction, aShowOverwriteOption);
  }
}
