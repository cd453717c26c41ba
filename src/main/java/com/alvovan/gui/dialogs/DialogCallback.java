/*
 * Declares three callbacks, one each for a dialog being dismissed, cancelled or completed.
 */
package com.alvovan.gui.dialogs;

public interface DialogCallback {
  void onDismissed();

  void onCancelled();

  void onCompleted();
}
