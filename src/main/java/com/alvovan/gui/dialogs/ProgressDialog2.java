/*
 * An AlertDialog with a progress bar and a bold percent label. Setters called before onCreate only
 * store their values in fields, because the bar does not exist yet. onCreate inflates the layout,
 * replays those stored values onto the bar and then calls super. After that, each progress change
 * posts a message to a main-looper handler, which recomputes the percent text from the bar.
 */
package com.alvovan.gui.dialogs;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvovan.R;
import com.alvovan.util.AppLog;
import com.alvovan.videokit.AppConfig;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;

public class ProgressDialog2 extends AlertDialog {
  private ProgressBar progressBar;
  private TextView messageView;
  /**
   * Kept so onCreate can inflate the layout.
   */
  private Context context;
  // progress
  private Handler handler;
  /**
   * Stays 0 until onCreate sets it to 1; setMessage and updateProgress branch on it.
   */
  private int progressStyle;
  private TextView percentView;
  private String progressFormat;
  /**
   * Percent format with no fraction digits, so 0.456 is shown as "46%".
   */
  private NumberFormat percentFormat;
  /**
   * The fields from max through indeterminate hold values set before onCreate, for replay once the
   * bar exists.
   */
  private int max;
  private int progress;
  private int secondaryProgress;
  /**
   * Increments accumulate: incrementProgressBy(3) then incrementProgressBy(4) before creation
   * gives 7, applied once in onCreate.
   */
  private int pendingIncrement;
  private int pendingSecondaryIncrement;
  private Drawable progressDrawable;
  private Drawable indeterminateDrawable;
  private CharSequence pendingMessage;
  private boolean indeterminate;
  /**
   * True between onStart and onStop.
   */
  private boolean started;

  protected ProgressDialog2(Context context) {
    super(context);
    this.context = context;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    AppLog.info("ProgressDialog.onCreate");

    LayoutInflater inflater = LayoutInflater.from(context);
    handler = new ProgressHandler(this, Looper.getMainLooper());
    View view = inflater.inflate(R.layout.alert_dialog_progress, null);
    progressBar = (ProgressBar) view.findViewById(R.id.progress);
    progressFormat = "%d/%d";
    percentView = (TextView) view.findViewById(R.id.progress_percent);
    percentFormat = NumberFormat.getPercentInstance();
    percentFormat.setMaximumFractionDigits(0);
    // setView must come before super.onCreate, which builds the dialog's content from the view
    // that was set.
    setView(view);
    // This layout carries the percent label, so style 1 applies.
    progressStyle = 1;

    // Each buffered value is replayed through its public setter, which now writes to the bar.
    // Values of zero or less are skipped. Max goes first so progress is not clamped by the bar's
    // default max: buffered max 500 and progress 300 give 300, not 100.
    if (max > 0) {
      setMax(max);
    }
    if (progress > 0) {
      setProgress(progress);
    }
    if (secondaryProgress > 0) {
      setSecondaryProgress(secondaryProgress);
    }
    // Pending increments are added on top of the replayed progress.
    if (pendingIncrement > 0) {
      incrementProgressBy(pendingIncrement);
    }
    if (pendingSecondaryIncrement > 0) {
      incrementSecondaryProgressBy(pendingSecondaryIncrement);
    }
    if (progressDrawable != null) {
      setProgressDrawable(progressDrawable);
    }
    if (indeterminateDrawable != null) {
      setIndeterminateDrawable(indeterminateDrawable);
    }
    if (pendingMessage != null) {
      setMessage(pendingMessage);
    }
    // Always applied, unlike the guarded values above, so the default of false also reaches the
    // bar.
    setIndeterminate(indeterminate);
    // Posts one refresh so the percent label shows the replayed values.
    updateProgress();

    super.onCreate(savedInstanceState);
  }

  @Override
  public void onStart() {
    super.onStart();
    started = true;
  }

  @Override
  protected void onStop() {
    super.onStop();
    started = false;
  }

  /**
   * Like the other setters, this one buffers until the bar exists.
   */
  public void setProgress(int value) {
    // Once the bar exists, the value goes straight to it and a label refresh is posted; the
    // progress field then keeps its old value.
    if (progressBar != null) {
      progressBar.setProgress(value);
      updateProgress();
    } else {
      progress = value;
    }
  }

  public void setSecondaryProgress(int secondaryProgress) {
    if (progressBar != null) {
      progressBar.setSecondaryProgress(secondaryProgress);
      updateProgress();
    } else {
      this.secondaryProgress = secondaryProgress;
    }
  }

  public void setMax(int max) {
    if (progressBar != null) {
      progressBar.setMax(max);
      updateProgress();
    } else {
      this.max = max;
    }
  }


  public void incrementProgressBy(int diff) {
    if (progressBar != null) {
      progressBar.incrementProgressBy(diff);
      updateProgress();
    } else {
      pendingIncrement += diff;
    }
  }

  public void incrementSecondaryProgressBy(int diff) {
    if (progressBar != null) {
      progressBar.incrementSecondaryProgressBy(diff);
      updateProgress();
    } else {
      pendingSecondaryIncrement += diff;
    }
  }

  public void setProgressDrawable(Drawable d) {
    if (progressBar != null) {
      progressBar.setProgressDrawable(d);
    } else {
      progressDrawable = d;
    }
  }

  public void setIndeterminateDrawable(Drawable d) {
    if (progressBar != null) {
      progressBar.setIndeterminateDrawable(d);
    } else {
      indeterminateDrawable = d;
    }
  }

  public void setIndeterminate(boolean indeterminate) {
    if (progressBar != null) {
      progressBar.setIndeterminate(indeterminate);
    } else {
      this.indeterminate = indeterminate;
    }
  }

  @Override
  public void setMessage(CharSequence message) {
    if (progressBar != null) {
      // After onCreate the style is 1, so the message goes to AlertDialog's own message area.
      if (progressStyle == 1) {
        super.setMessage(message);
      } else {
        messageView.setText(message);
      }
    } else {
      pendingMessage = message;
    }
  }

  /**
   * Only style 1 has a percent label. The refresh runs later on the main looper, so each update
   * posts its own message.
   */
  private void updateProgress() {
    if (progressStyle == 1) {
      handler.sendEmptyMessage(0);
    }
  }

  /**
   * A static class holding a weak reference, so a pending message does not keep the dialog
   * reachable.
   */
  private static class ProgressHandler extends Handler {
    private final WeakReference<ProgressDialog2> dialog;

    public ProgressHandler(ProgressDialog2 dialog, Looper looper) {
      super(looper);
      this.dialog = new WeakReference<>(dialog);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      int progress = dialog.get().progressBar.getProgress();
      int max = dialog.get().progressBar.getMax();
      // Both operands are doubles: 300 of 500 gives 0.6, shown as "60%". With max 0 the result is
      // NaN or Infinity rather than an exception.
      double percent = (double) progress / (double) max;
      String format = dialog.get().progressFormat;
      SpannableString tmp = new SpannableString(dialog.get().percentFormat.format(percent));
      // Bolds the whole percent string.
      tmp.setSpan(new StyleSpan(Typeface.BOLD), 0, tmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      dialog.get().percentView.setText(tmp);
    }
  }


  /**
   * dismiss, hide and show add only debug logging before the framework call.
   */
  @Override
  public void dismiss() {
    if (AppConfig.DEBUG_LOGGING) {
      AppLog.verbose("XXX ProgressDialog dismiss : " + this.toString());
    }
    super.dismiss();
  }

  @Override
  public void hide() {
    if (AppConfig.DEBUG_LOGGING) {
      AppLog.verbose("XXX ProgressDialog.hide : " + this.toString());
    }
    super.hide();
  }

  @Override
  public void show() {
    if (AppConfig.DEBUG_LOGGING) {
      AppLog.verbose("XXX ProgressDialog.show : " + this.toString());
    }
    super.show();
  }
}
