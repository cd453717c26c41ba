/*
 * Provides the shared state and UI wiring for video effects: a gallery tile that is inflated once,
 * a settings panel with cancel, trim and OK buttons, and saving and restoring of the output path,
 * watermark flag and trim range through a Bundle. Trim edits go through two stages. setProgress
 * writes pending values while the panel is visible, OK copies them into trimStart/trimEnd and
 * calls onSettingsApplied, and cancel resets the pending values from the committed ones and calls
 * onSettingsCancelled. Subclasses supply the icon, name and commands, and must assign settingsView
 * before createSettingsView can wire anything. Clicks on the gallery tile report this effect to
 * the EffectListener.
 */
package com.alvovan.effects;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvovan.R;
import com.alvovan.gui.RoundedImageView;
import com.alvovan.gui.dialogs.VideoTimelineSelectionDialogFragment;
import com.alvovan.util.AppLog;
import com.alvovan.util.UiUtils;
import com.alvovan.videokit.ProVersionChecker;
import com.alvovan.videokit.VideoInfo;

/**
 * An abstract video effect
 */
public abstract class AbstractVideoEffect implements VideoEffect {
  /**
   * Panel supplied by subclasses; createSettingsView and setProgress check it for null, but
   * updateTimeText assumes it is non-null.
   */
  protected View settingsView = null;
  /**
   * Overwritten by each command builder with the path ffmpeg writes to; also returned by
   * getDescription and kept across saveState/restoreState.
   */
  protected String outputFile = null;
  protected EffectListener listener = null;
  /**
   * Cached gallery tile; createView inflates it only when null, and the no-argument hideSettings
   * clears it so the next createView inflates a fresh one.
   */
  protected View galleryView = null;
  protected ChangeListener callback = null;
  protected boolean watermarkEnabled = true;

  /**
   * Committed trim range; -1 means no trim chosen, which makes updateTimeText hide the interval
   * label.
   */
  protected int trimStart = -1;
  protected int trimEnd = -1;
  // pending values are active when the settings dialog is open
  private int pendingTrimStart = -1;
  private int pendingTrimEnd = -1;
  protected VideoInfo sourceVideo = null;
  /**
   * The trim button appears only when this is true and createSettingsView is given a non-null
   * source.
   */
  protected boolean trimEnabled = false;

  /**
   * Only committed values are saved, not the pending ones, so a selection not yet confirmed with
   * OK is not kept.
   */
  @Override
  public void saveState(Bundle outState) {
    outState.putString("m_OutputFile", outputFile);
    outState.putBoolean("m_bWatermarkEnabled", watermarkEnabled);
    outState.putInt("m_TrimStart", trimStart);
    outState.putInt("m_TrimEnd", trimEnd);
  }

  /**
   * Trim values fall back to -1 when absent, matching the fresh state; a missing watermark key
   * yields false from Bundle.getBoolean.
   */
  @Override
  public void restoreState(Bundle savedState) {
    outputFile = savedState.getString("m_OutputFile");
    watermarkEnabled = savedState.getBoolean("m_bWatermarkEnabled");
    trimStart = savedState.getInt("m_TrimStart", -1);
    trimEnd = savedState.getInt("m_TrimEnd", -1);
  }

  @Override
  public void setEnabled(boolean enabled) {
    watermarkEnabled = enabled;
  }

  @Override
  public void setChangeListener(ChangeListener l) {
    callback = l;
  }

  @Override
  public String getDescription() {
    return outputFile;
  }

  /**
   * Drops the cached tile only; the hideSettings(Activity) overload is the one that animates the
   * panel away.
   */
  @Override
  public void hideSettings() {
    galleryView = null;
  }

  @Override
  public void setListener(EffectListener protocolEffect) {
    listener = protocolEffect;
  }

  /**
   * A selected tile gets the primary background and a transparent icon border, an unselected one a
   * transparent background and a white border; before createView has run only a warning is logged.
   */
  @Override
  public void setVisible(boolean visible, Activity activity) {
    if (null == galleryView) {
      AppLog.warn("AbstractVideoEffect.highlightBackground, m_View is null!");
    } else {
      RoundedImageView image = galleryView.findViewById(R.id.effect_galery_icon);
      if (visible) {
        galleryView.setBackgroundColor(ContextCompat.getColor(activity, R.color.md_primary));
        image.setBorderColor(Color.TRANSPARENT);
      } else {
        galleryView.setBackgroundColor(ContextCompat.getColor(activity, R.color.transparent));
        image.setBorderColor(Color.WHITE);
      }
    }
  }

  /**
   * Inflation happens only on the first call, so isMainGallery only has an effect then; later
   * calls return the cached view unchanged.
   */
  @Override
  public View createView(Activity activity, boolean isMainGallery) {
    if (null == galleryView) {
      galleryView = activity.getLayoutInflater().inflate(R.layout.video_effects_gallery_item, null);
      final ImageView icon = galleryView.findViewById(R.id.effect_galery_icon);
      icon.setImageResource(getIconRes());

      final ImageView proView = galleryView.findViewById(R.id.effect_galery_pro_icon);
      // The pro badge shows only in the main gallery, in a non-pro build, for an effect whose
      // hasSettings returns false; every subclass in these files returns true, so for them it is
      // hidden.
      if (isMainGallery && !ProVersionChecker.isProVersion() && !hasSettings()) {
        proView.setImageResource(R.drawable.spinner_pro_icon);
      } else {
        proView.setVisibility(View.GONE);
      }

      final TextView name = galleryView.findViewById(R.id.effect_galery_icon_text);
      name.setText(getName());

      // The listener field is read at click time, so a listener set after createView still
      // receives clicks.
      icon.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (null != listener) {
            listener.onEffectChanged(AbstractVideoEffect.this);
          }
        }
      });
    }
    return galleryView;
  }

  /**
   * The panel is hidden only after the push-down animation ends; INVISIBLE keeps its layout space,
   * and setProgress ignores values once the panel is not VISIBLE.
   */
  protected void hideSettings(Activity activity) {
    if (null != settingsView) {
      // slide out the effect settings panel
      Animation outAnim = AnimationUtils.loadAnimation(activity, R.anim.push_down_out);
      outAnim.setAnimationListener(new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          // Posting to the main looper runs the visibility change after the animation callback has
          // returned.
          final Handler handler = new Handler(Looper.getMainLooper());
          handler.post(new Runnable() {
            @Override
            public void run() {
              AbstractVideoEffect.this.settingsView.setVisibility(View.INVISIBLE);
            }
          });
        }
      });
      settingsView.startAnimation(outAnim);
    }
  }

  /**
   * Create effects UI settings
   *
   * @param activity the parent activity
   * @param source   the source video info
   * @return the effect settings view
   */
  @Override
  public View createSettingsView(final Activity activity, final VideoInfo source) {
    // Without a subclass-assigned panel, no buttons are wired and callers get null.
    if (null == settingsView) {
      return null;
    }
    // setup cancel button
    ImageButton cancelButton = settingsView.findViewById(R.id.effectSettingsCancelButton);
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // onCancel
        // restore any trim start/end
        pendingTrimStart = trimStart;
        pendingTrimEnd = trimEnd;
        // Refreshes the label from the committed range, so a committed start of -1 hides it again.
        updateTimeText(trimStart, trimEnd);

        // Order is subclass hook, then slide-out, then change callback; the OK path does not
        // notify the callback.
        onSettingsCancelled();
        hideSettings(activity);

        if (null != callback) {
          callback.onChanged();
        }
      }
    });

    // setup trim button
    ImageButton trimButton = settingsView.findViewById(R.id.settings_trim_button);
    // set trim button visibility
    if (null != source && trimEnabled) {
      trimButton.setVisibility(View.VISIBLE);
      // Shows the committed range as the panel opens.
      updateTimeText(trimStart, trimEnd);
      trimButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Pending values start at -1 and are synced from the committed ones only on cancel, so
          // until a selection or cancel happens the dialog opens on the whole clip, from 0 to
          // source.getDuration().
          if (pendingTrimStart >= 0) {
            // show time line selection dialog with saved values
            VideoTimelineSelectionDialogFragment timelineFragment = VideoTimelineSelectionDialogFragment.newInstance(
                source,
                pendingTrimStart, pendingTrimEnd);
            // The cast requires the host activity to be an AppCompatActivity, otherwise it throws
            // ClassCastException.
            timelineFragment.showDialog((AppCompatActivity) activity);
          } else {
            VideoTimelineSelectionDialogFragment timelineFragment =
                VideoTimelineSelectionDialogFragment.newInstance(source, 0, source.getDuration());
            timelineFragment.showDialog((AppCompatActivity) activity);
          }
        }
      });
    } else {
      trimButton.setVisibility(View.INVISIBLE);
    }

    // setup ok button
    ImageButton okButton = settingsView.findViewById(R.id.effectSettingsOKButton);
    okButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Pending values are copied as they are, so pressing OK with no selection made since the
        // panel was created sets the range back to -1.
        trimStart = pendingTrimStart;
        trimEnd = pendingTrimEnd;
        onSettingsApplied();
        hideSettings(activity);
      }
    });
    return settingsView;
  }

  /**
   * Empty hooks for subclasses; onSettingsCancelled runs before the panel slides out, and
   * onSettingsApplied runs after the trim range is committed.
   */
  public void onSettingsCancelled() {
  }

  public void onSettingsApplied() {
  }

  /**
   * For example start 2000 and end 5000 become the pending range and are shown in the label, but
   * only while the panel is VISIBLE; otherwise the call is ignored.
   */
  @Override
  public void setProgress(int start, int end) {
    if (null != settingsView &&
        settingsView.getVisibility() == View.VISIBLE) {
      pendingTrimStart = start;
      pendingTrimEnd = end;
      updateTimeText(start, end);
    }
  }

  /**
   * A negative start hides the label; otherwise start and end are each formatted by
   * UiUtils.formatTime and joined with " - ".
   */
  private void updateTimeText(int start, int end) {
    TextView timeText = settingsView.findViewById(R.id.settings_time_interval_text);
    if (start >= 0) {
      timeText.setVisibility(View.VISIBLE);
      String text = UiUtils.formatTime(start, false);
      text += " - ";
      text += UiUtils.formatTime(end, false);
      timeText.setText(text);
    } else {
      timeText.setVisibility(View.GONE);
    }
  }
}
