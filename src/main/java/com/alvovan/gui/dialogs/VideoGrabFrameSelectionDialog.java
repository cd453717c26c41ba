/*
 * Lets the user pick one grabbed video frame from a grid of thumbnails. The frame list comes from
 * a FileProcessAction's input files: createForFrames and onSaveInstanceState save the action into
 * a bundle, and onCreateDialog restores it into an FfmpegAction. The grid is filled by
 * FrameGridAdapter, whose column count and cell proportions depend on the rotated flag. Tapping a
 * cell passes that frame's file path to the host activity as a NameListener and dismisses the
 * dialog.
 */
package com.alvovan.gui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.alvovan.AlvovanApplication;
import com.alvovan.GlideHelper;
import com.alvovan.R;
import com.alvovan.action.FfmpegAction;
import com.alvovan.action.FileProcessAction;
import com.alvovan.gui.SafeImageView;
import com.alvovan.util.AppLog;
import com.alvovan.util.UiUtils;
import com.alvovan.util.CrashlyticsWrapper;
import com.alvovan.videokit.NameListener;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.List;

public class VideoGrabFrameSelectionDialog extends SafeDialogFragment
    implements AdapterView.OnItemClickListener {

  /**
   * The action serializes its own state into the arguments; rotatedImg picks the grid layout used
   * later by FrameGridAdapter.
   */
  public static VideoGrabFrameSelectionDialog createForFrames(FileProcessAction frameSource, boolean rotatedImg) {
    VideoGrabFrameSelectionDialog instance = new VideoGrabFrameSelectionDialog();
    Bundle args = new Bundle();
    frameSource.saveState(args);
    args.putBoolean("m_bRotatedImg", rotatedImg);
    instance.setArguments(args);
    return instance;
  }

  /**
   * Stores the same keys the factory used, so onCreateDialog restores a recreated dialog the same
   * way.
   */
  public void onSaveInstanceState(Bundle outState) {
    if (outState != null) {
      outState.putBoolean("m_bRotatedImg", rotated);
      frameSource.saveState(outState);
    }
    super.onSaveInstanceState(outState);
  }

  public Dialog onCreateDialog(Bundle savedInstanceState) {
    if (savedInstanceState == null) {
      savedInstanceState = getArguments();
    }

    // The saved state is always read back through an FfmpegAction, whatever action type produced
    // it.
    this.frameSource = new FfmpegAction();
    this.frameSource.restoreState(savedInstanceState);
    this.rotated = savedInstanceState.getBoolean("m_bRotatedImg", false);
    // Kept for onItemClick, which maps a tapped grid position to the frame file at the same index.
    this.frames = this.frameSource.getInputFiles();

    View dialogLayout = getSafeActivity().getLayoutInflater().inflate(R.layout.video_grab_frame_selection_dialog, null);
    GridView gridView = (GridView) dialogLayout.findViewById(R.id.frame_selection_grid);
    gridView.setDrawSelectorOnTop(true);
    gridView.setOnItemClickListener(this);

    // A 4 dp padding is converted to pixels; it serves as cell padding and as the unit for the
    // fallback cell size.
    int padding = UiUtils.dpToPx(getSafeActivity(), 4);
    FrameGridAdapter adapter = new FrameGridAdapter(getSafeActivity(),
        frameSource.getInputFiles(),
        gridView, padding, rotated);
    gridView.setAdapter(adapter);

    dialogLayout.requestLayout();
    AlertDialog dialog = new AlertDialog.Builder(getSafeActivity())
        .setView(dialogLayout)
        .setTitle("Select Frame")
        .create();
    return dialog;
  }

  /**
   * Removes any dialog with this tag, clears the back stack and then shows this one; errors in the
   * first two steps are only logged.
   */
  public void showDialog(FragmentActivity activity) {
    AppLog.debug("VideoGrabFrameSelectionDialog.showDialog");
    try {
      FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
      Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("VideoGrabFrameSelectionDialog");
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

    show(activity.getSupportFragmentManager(), "VideoGrabFrameSelectionDialog");
  }

  /**
   * Callback function of OnItemClickListener interface
   */
  public void onItemClick(AdapterView<?> adapterView,
      View view,
      int position,
      long id) {
    // The host activity must implement NameListener; the chosen frame's path goes to it before the
    // dialog dismisses itself.
    if (frames != null) {
      AppLog.debug("VideoGrabFrameSelectionDialog.onItemClick, pos: " + position);
      AppLog.debug("FRAME: " + frames.get(position));
      String frameFile = frames.get(position);
      ((NameListener) getSafeActivity()).onNameChanged(frameFile);
      dismissAllowingStateLoss();
    }
  }

  private List<String> frames = null;
  private FileProcessAction frameSource = null;
  private boolean rotated = false;

  /**
   * GridView adapter showing the grabbed frames.
   */
  public class FrameGridAdapter extends BaseAdapter {

    private int padding = 0;
    private boolean rotated = false;
    /**
     * The cell height is computed as width * itemWidthFactor / itemHeightFactor, so these two
     * values set the cell's aspect ratio.
     */
    private int itemWidthFactor = 10;
    private int itemHeightFactor = 20;
    private int columnCount = 2;
    private Context context;
    private List<String> frames;
    private GridView gridView;

    public FrameGridAdapter(Context context, List<String> frameFiles, GridView gridView, int padding, boolean rotated) {
      this.context = context;
      this.frames = frameFiles;
      this.gridView = gridView;
      this.padding = padding;
      this.rotated = rotated;
      // Rotated frames use two narrow, tall columns; otherwise one wide, short column is used.
      if (this.rotated) {
        this.gridView.setNumColumns(2);
        this.itemWidthFactor = 20;
        this.itemHeightFactor = 10;
        this.columnCount = 2;
      } else {
        this.itemWidthFactor = 10;
        this.itemHeightFactor = 20;
        this.gridView.setNumColumns(1);
        this.columnCount = 1;
      }
    }

    @Override
    public int getCount() {
      return frames.size();
    }

    @Override
    public Object getItem(int arg0) {
      return arg0;
    }

    @Override
    public long getItemId(int arg0) {
      return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
      AppLog.debug("VideoGrabFrameSelectionDialog.getView, pos: " + position);

      // Before the grid is measured, the cell is padding*itemHeightFactor wide and
      // itemWidthFactor*padding high. Once the grid has a width, the cells fill it. Example: a
      // 1000 px grid with 8 px padding gives 976 px to share; one column gives 976x488, and two
      // rotated columns give 488x976.
      int itemHeight = itemHeightFactor;
      int itemWidth = padding * itemHeight;
      itemHeight = itemWidthFactor * padding;
      if (gridView.getWidth() > 0) {
        int totWidth = gridView.getWidth() - padding * 3;
        itemWidth = totWidth / columnCount;
        itemHeight = (itemWidthFactor * itemWidth) / itemHeightFactor;
      }

      SafeImageView imageView;

      // Recycled views are reused and reconfigured below, so every property is set on each call.
      if (convertView == null) {
        imageView = new SafeImageView(context);
      } else {
        imageView = (SafeImageView) convertView;
      }

      String imageUrl = frames.get(position);

      imageView.setSafeMode(true);
      imageView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
      imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
      imageView.setPadding(padding, padding, padding, padding);

      // The fragment's activity is preferred; the application context keeps the image load working
      // once the fragment is detached.
      Context c = getSafeActivity();
      if (c == null) {
        c = AlvovanApplication.getAppContext();
      }
      GlideHelper.with(c)
          .asBitmap()
          .setFileModel(new File(imageUrl))
          .setPriority(DiskCacheStrategy.NONE)
          .setSkipCache(true)
          .cropCenterOption()
          .setTransitionOptions(com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions.withCrossFade())
          .setPlaceholder(R.drawable.md_primary_background_dark)
          .into(imageView);

      return imageView;
    }
  }
}
