package com.alvovan.recyclebin;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;

import com.alvovan.AlvovanApplication;
import com.alvovan.util.AppLog;
import com.alvovan.videokit.AppDirectories;

import java.io.File;
import java.io.IOException;

/**
 * Moves deleted videos into the recycle-bin folder of the app's output directory and back. The
 * folder holds a .nomedia file, so the media store does not list its videos; where each one came
 * from is kept in the "RecycleBinManager" preferences.
 */
public class RecycleBinManager {

  private static RecycleBinManager instance = null;

  protected RecycleBinManager() {
  }

  public static synchronized RecycleBinManager getInstance() {
    if (instance == null) {
      instance = new RecycleBinManager();
    }
    return instance;
  }

  /**
   * False when the file cannot be moved, e.g. from another storage volume; the file then stays
   * where it is.
   */
  public synchronized boolean moveToRecycleBin(String path) {
    File file = new File(path);
    File binFolder = new File(AppDirectories.getInstance().getOutputDirectory(), "RecycleBin");
    if (!file.isFile() || !binFolder.isDirectory() && !binFolder.mkdirs()) {
      return false;
    }
    try {
      new File(binFolder, ".nomedia").createNewFile();
    } catch (IOException e) {
      AppLog.warn("RecycleBinManager.moveToRecycleBin, no .nomedia: " + e.toString());
    }
    // the time keeps videos of the same name apart
    File binFile = new File(binFolder, System.currentTimeMillis() + "_" + file.getName());
    if (!file.renameTo(binFile)) {
      return false;
    }
    getPreferences().edit().putString(path, binFile.getAbsolutePath()).apply();
    return true;
  }

  /**
   * Moves the video that was at path back there and hands it to the media scanner; false when
   * the recycle bin does not hold it or it cannot be moved.
   */
  public synchronized boolean restore(String path) {
    String binPath = getPreferences().getString(path, null);
    if (binPath == null || !new File(binPath).renameTo(new File(path))) {
      return false;
    }
    getPreferences().edit().remove(path).apply();
    MediaScannerConnection.scanFile(AlvovanApplication.getAppContext(), new String[] {path}, null, null);
    return true;
  }

  private SharedPreferences getPreferences() {
    return AlvovanApplication.getAppContext().getSharedPreferences("RecycleBinManager", Context.MODE_PRIVATE);
  }
}
