/*
 * Offers to remove the watermark in exchange for watching a rewarded ad, using a MaterialDialog
 * hosted in a DialogFragment. Only the positive button has a callback, and it asks the
 * RewardedAdManager singleton to show the ad. showDialog clears any earlier instance with the same
 * tag, and the back stack, before showing.
 */
package com.alvovan.gui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alvovan.R;
import com.alvovan.ads.RewardedAdManager;
import com.alvovan.util.AppLog;
import com.alvovan.util.CrashlyticsWrapper;

public class RewardedAdOfferDialog extends DialogFragment {
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // The title reuses the positive button's text with " ?" appended.
    return new MaterialDialog.Builder(getActivity())
        .title(getActivity().getText(R.string.REMOVE_WATERMARK_TITLE) + " ?")
        .content(R.string.REMOVE_WATERMARK_TEXT)
        .positiveText(R.string.REMOVE_WATERMARK_TITLE)
        .negativeText(R.string.NO_THANKS)
        .onPositive(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            RewardedAdManager.getInstance().showAd();
          }
        })
        .build();
  }

  /**
   * Each fragment-manager step is caught and reported separately, so a failure in removing the old
   * dialog or popping the back stack still lets show run.
   */
  public void showDialog(FragmentActivity activity) {
    AppLog.debug("RewardedAdOfferDialog.showDialog");
    try {
      final FragmentTransaction fragmentTransaction = activity
          .getSupportFragmentManager().beginTransaction();
      final Fragment prev = activity
          .getSupportFragmentManager()
          .findFragmentByTag("RewardedAdOfferDialog");
      if (prev != null) {
        fragmentTransaction.remove(prev);
      }
      fragmentTransaction.addToBackStack(null);
      fragmentTransaction.commitAllowingStateLoss();
    } catch (Throwable th) {
      CrashlyticsWrapper.logException(th);
    }
    try {
      activity.getSupportFragmentManager().popBackStackImmediate(null,
          FragmentManager.POP_BACK_STACK_INCLUSIVE);
    } catch (Throwable th) {
      CrashlyticsWrapper.logException(th);
    }
    show(activity.getSupportFragmentManager(), "RewardedAdOfferDialog");
  }
}
