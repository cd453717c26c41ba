package com.alvovan.gui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.DialogFragment;

import com.alvovan.util.AppLog;

/**
 * A base class for {@link android.support.v4.app.DialogFragment}, which caches
 * it's 'parent' {@link android.app.Activity}.
 * This makes it safe to use, but, it can contain invalid reference to
 * the Activity.
 */
public class SafeDialogFragment extends DialogFragment {

  /**
   * Falls back to the cached activity when getActivity() is null. This can still return null,
   * because onDetach clears the cache.
   */
  protected Activity getSafeActivity() {
    Activity r = getActivity();
    if (r == null && cachedActivity != null) {
      r = cachedActivity;
    }
    return r;
  }

  @Override
  public void onAttach(Context context) {
    // cache the activity
    if (context instanceof Activity) {
      // Only Activity contexts are cached; any other context leaves the cache unchanged.
      cachedActivity = (Activity)context;
      AppLog.debug("SafeDialogFragment" + ".onAttach: " + cachedActivity.getLocalClassName());
    }
    super.onAttach(context);
  }

  @Override
  public void onDetach() {
    if (cachedActivity != null) {
      AppLog.debug("SafeDialogFragment" + ".onDetach: " + cachedActivity.getLocalClassName());
    }
    // free the cached activity
    cachedActivity = null;
    super.onDetach();
  }

  /**
   * Contains the cached instance of the host activity.
   */
  private Activity cachedActivity = null;
}
