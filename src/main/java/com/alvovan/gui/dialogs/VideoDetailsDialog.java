/*
 * Shows a read-only list of a video's details as title/value rows. createForVideo and
 * onSaveInstanceState store the VideoInfo in a bundle; onCreateDialog restores it and hands it to
 * InfoAdapter, which builds one row per list position. When the dialog first appears without AV
 * stream data, it asks AVInfoCache to read that data, with this fragment as the listener.
 * onInfoAvailable then invalidates the adapter so the rows are rebuilt from the video's info.
 * Until stream data is attached, the stream rows show values from a default AVInfo.
 */
package com.alvovan.gui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvovan.R;
import com.alvovan.util.AppLog;
import com.alvovan.util.UiUtils;
import com.alvovan.util.AVInfoCache;
import com.alvovan.util.CrashlyticsWrapper;
import com.alvovan.util.FileUtils;
import com.alvovan.util.VideoInfoListener;
import com.alvovan.videokit.AVInfo;
import com.alvovan.videokit.VideoInfo;

public class VideoDetailsDialog extends SafeDialogFragment
    implements VideoInfoListener {

  public static VideoDetailsDialog createForVideo(VideoInfo videoInfo) {
    VideoDetailsDialog instance = new VideoDetailsDialog();
    Bundle args = new Bundle();
    videoInfo.saveToBundle(args);
    instance.setArguments(args);
    return instance;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Saved state wins after recreation; on first creation the factory arguments supply the video.
    Bundle args = savedInstanceState;
    if (savedInstanceState == null) {
      args = getArguments();
    }
    videoInfo = new VideoInfo();
    videoInfo.restoreFromBundle(args);

    // The adapter is built once per fragment instance and keeps a reference to the VideoInfo
    // restored here.
    if (detailsAdapter == null) {
      detailsAdapter = new InfoAdapter(getSafeActivity(), videoInfo);
    }


    AlertDialog.Builder builder = new AlertDialog.Builder(getSafeActivity());
    builder.setTitle(getSafeActivity().getText(R.string.VIDEO_DETAILS));
    // The click listener does nothing, so tapping a row has no effect of its own.
    builder.setAdapter(detailsAdapter, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
      }
    });
    builder.setInverseBackgroundForced(true);

    AlertDialog dialog = builder.create();
    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialog) {
        // Stream data is requested only when it is missing, so reopening a video whose info is
        // already attached triggers no read.
        if (videoInfo.getAvInfo() == null) {
          AVInfoCache.getInstance().readAVInfo(videoInfo,
              VideoDetailsDialog.this);
        }
      }
    });
    return dialog;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    if (outState != null) {
      // Stores the whole VideoInfo again, so a recreated dialog restores it exactly as
      // onCreateDialog does from the arguments.
      videoInfo.saveToBundle(outState);
    }

    super.onSaveInstanceState(outState);
  }

  /**
   * Removes any dialog with this tag, clears the back stack and then shows this one; errors in the
   * first two steps are only logged.
   */
  public void showDialog(FragmentActivity activity) {
    AppLog.debug("VideoDetailsDialog.showDialog");
    try {
      FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
      Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("VideoDetailsDialog");
      if (prev != null) {
        ft.remove(prev);
      }
      ft.addToBackStack(null);
      ft.commitAllowingStateLoss();
    } catch (Throwable t) {
      CrashlyticsWrapper.logException(t);
    }
    try {
      activity.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    } catch (Throwable t) {
      CrashlyticsWrapper.logException(t);
    }

    show(activity.getSupportFragmentManager(), "VideoDetailsDialog");
  }

  /**
   * Callback of VideoInfoListener
   */
  @Override
  public void onInfoAvailable(int position, AVInfo avInfo) {
    // The adapter reads videoInfo.getAvInfo() afresh in getCount and getView, so invalidating it
    // makes the list pick up whatever stream data is now attached.
    if (detailsAdapter != null) {
      detailsAdapter.notifyDataSetInvalidated();
    }
  }

  /**
   * private - members
   */
  private VideoInfo videoInfo = null;
  private InfoAdapter detailsAdapter = null;


  /**
   * Maps list positions to fixed detail rows: positions 0–11 cover file and video properties, and
   * 12–15 cover audio.
   */
  public class InfoAdapter extends BaseAdapter {

    private Activity activity = null;
    private VideoInfo videoInfo = null;

    public InfoAdapter(Activity activity, VideoInfo videoInfo) {
      this.activity = activity;
      this.videoInfo = videoInfo;
    }

    ;

    /**
     * The four audio rows appear only once stream data reports at least one audio stream; for
     * example, a silent clip or one without info yet gives 12 rows.
     */
    public int getCount() {
      if ((videoInfo.getAvInfo() != null) && (videoInfo.getAvInfo().m_NumOfAudioStreams > 0)) {
        return 16;
      }
      return 12;
    }

    public Object getItem(int position) {
      return position;
    }

    public long getItemId(int position) {
      return position;
    }

    /**
     * Returns null when either the video or the activity is missing. Otherwise it reuses
     * convertView when given and fills both text views for the position.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
      View resultView = convertView;
      if (videoInfo == null) {
        AppLog.error("VideoDetailsDialogCreator.getView, m_Info is NULL!");
        resultView = null;
      } else if (activity == null) {
        AppLog.error("VideoDetailsDialogCreator.getView, m_Activity is NULL!");
        resultView = null;
      } else {
        if (convertView == null) {
          resultView = activity.getLayoutInflater().inflate(R.layout.video_details_row, parent, false);
        }

        TextView titleView = (TextView) resultView.findViewById(R.id.video_detail_item_title);
        TextView valueView = (TextView) resultView.findViewById(R.id.video_detail_item_value);

        // A default AVInfo stands in until real stream data exists, so the stream rows never
        // dereference null.
        AVInfo avInfo = videoInfo.getAvInfo();
        if (avInfo == null) {
          avInfo = AVInfo.createDefaultAVInfo();
        }

        switch (position) {
          case 0: // Name
            titleView.setText(activity.getText(R.string.BYNAME));
            valueView.setText(videoInfo.title);
            break;
          case 1: // Path
            titleView.setText(activity.getText(R.string.VD_FILE_PATH));
            valueView.setText(videoInfo.fullPath);
            break;
          case 2: // Format
            titleView.setText(activity.getText(R.string.VD_FORMAT));
            valueView.setText(videoInfo.getFormat());
            break;
          case 3: // Duration
            titleView.setText(activity.getText(R.string.VD_DURATION));
            valueView.setText(UiUtils.formatTime(avInfo.m_Duration, false));
            break;
          case 4: // Resolution
            titleView.setText(activity.getText(R.string.VD_FILE_RESOLUTION));
            valueView.setText(videoInfo.getResolution(true));
            break;
          case 5: // rotation
            titleView.setText(activity.getText(R.string.ROTATE));
            valueView.setText(String.valueOf(videoInfo.getRotation()));
            break;
          case 6: // File size
            titleView.setText(activity.getText(R.string.VD_FILE_SIZE));
            valueView.setText(FileUtils.formatFileSize(videoInfo.size));
            break;
          case 7: // Display aspect ratio
            titleView.setText(activity.getText(R.string.VD_DISPLAY_ASPECT_RATIO));
            // Shown as numerator x denominator, e.g. 16x9.
            valueView.setText(String.valueOf(avInfo.m_DARNum) + "x" + String.valueOf(avInfo.m_DARDen));
            break;
          case 8: // Video bit rate
            titleView.setText(activity.getText(R.string.VD_VIDEO_BIT_RATE));
            valueView.setText(String.valueOf(avInfo.m_VideoBitRate) + " kb/s");
            break;
          case 9: // Video frame rate
            titleView.setText(activity.getText(R.string.VD_VIDEO_FRAME_RATE));
            // Rounded to a whole number, so 29.97 shows as 30 fps.
            valueView.setText(String.valueOf(Math.round(avInfo.m_FrameRate)) + " fps");
            break;
          case 10: // Video codec
            titleView.setText(activity.getText(R.string.VD_VIDEO_CODEC));
            valueView.setText(avInfo.m_VideoCodecName);
            break;
          case 11: // pixel format
            titleView.setText(activity.getText(R.string.VD_PIXEL_FORMAT));
            valueView.setText(avInfo.m_PixelFormat);
            break;
          case 12: // Sample rate
            titleView.setText(activity.getText(R.string.VD_AUDIO_SAMPLE_RATE));
            valueView.setText(String.valueOf(avInfo.m_AudioSampleRate) + " Hz");
            break;
          case 13: // Bit rate
            titleView.setText(activity.getText(R.string.VD_AUDIO_BIT_RATE));
            valueView.setText(String.valueOf(avInfo.m_AudioBitRate) + " kb/s");
            break;
          case 14: // Channels
            titleView.setText(activity.getText(R.string.VD_AUDIO_CHANNEL_LAYOUT));
            valueView.setText(avInfo.m_AudioChannelLayout);
            break;
          case 15: // Audio codec
            titleView.setText(activity.getText(R.string.VD_AUDIO_CODEC));
            valueView.setText(avInfo.m_AudioCodecName);
            break;
          // Positions beyond 15 leave the reused row's texts unchanged.
          default:
            break;
        }
      }
      return resultView;
    }
  }
}
