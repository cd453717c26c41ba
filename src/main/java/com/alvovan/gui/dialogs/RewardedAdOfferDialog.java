package com.alvovan.gui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.afollestad.materialdialogs.b_2;
import com.afollestad.materialdialogs.f;
import com.alvovan.R;
import com.alvovan.ads.RewardedAdManager;
import com.alvovan.util.AppLog;
import com.alvovan.util.CrashlyticsWrapper;

/**
 * Offers the rewarded ad with the watermark-removal title and text. The registered callback shows
 * the ad through RewardedAdManager.
 */
public class RewardedAdOfferDialog extends DialogFragment {
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    return new f.a_2(getActivity())
        .a(getActivity().getText(R.string.REMOVE_WATERMARK_TITLE) + " ?")
        .b(R.string.REMOVE_WATERMARK_TEXT)
        .c(R.string.REMOVE_WATERMARK_TITLE)
        .e(R.string.NO_THANKS)
        .a(new f.j() {
          @Override
          public void a(@NonNull f dialog, @NonNull b_2 which) {
            RewardedAdManager.getInstance().showAd();
          }
        })
        .d();
  }

  /**
   * Same sequence as the other dialogs: remove any earlier instance by tag, pop the back stack,
   * then show under that tag. Errors before show are logged and ignored.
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
