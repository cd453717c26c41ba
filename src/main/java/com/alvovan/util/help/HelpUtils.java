package com.alvovan.util.help;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.alvovan.R;

/**
 * The help entries of the settings screen.
 */
public class HelpUtils {

  /**
   * Opens the mail app with a message to the feedback address.
   */
  public static void sendFeedback(Activity activity) {
    Intent intent = new Intent(Intent.ACTION_SENDTO,
        Uri.parse("mailto:" + activity.getString(R.string.feedback_email)));
    intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
    try {
      activity.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      // No app on this device handles mail links.
    }
  }

  /**
   * Opens the page where the app's texts are translated.
   */
  public static void openLocalization(Activity activity) {
    Intent intent = new Intent(Intent.ACTION_VIEW,
        Uri.parse(activity.getString(R.string.localization_url)));
    activity.startActivity(intent);
  }
}
