package com.alvovan.util;

import android.net.Uri;
import android.os.Bundle;

import com.alvovan.videokit.VideoInfo;

/**
 * Defines all data to access a media file.
 * Hold information about the 4 way media access, including
 * file path, file URI, media position, media ID.
 *
 */
public class MediaAccessData {
  // Keys of the saved instance state values.
  private static final String m_MediaIndexKey = "MediaAccessData.m_MediaIndex";
  private static final String m_MediaIdKey = "MediaAccessData.m_MediaId";
  private static final String m_MediaUriKey = "MediaAccessData.m_MediaUri";
  private static final String m_MediaPathKey = "MediaAccessData.m_MediaPath";
  private static final String m_MediaAccessTypeKey = "MediaAccessData.m_AccessType";
  
  /**
   * Position of the selected media in the list, provided by the user.
   * Default is -1, means not used.
   */
  private int mediaIndex = -1;
  
  /**
   * ID of the selected media in the list, provided by the user.
   * Default is -1, means not used.
   */
  private int mediaId = -1;
  
  /**
   * URI of the selected video in the list, provided by the user.
   * Default is null, means not used.
   */
  private Uri mediaUri = null;
  
  /**
   * Path of the selected video in the list, provided by the user.
   * Default is null, means not used.
   */
  private String mediaPath = null;
  
  /**
   * Method which was used for selecting the media.
   * Default is SelectionMethod.METHOD_UNKNOWN, means not used.
   */
  private SelectionMethod accessMethod = SelectionMethod.METHOD_UNKNOWN;

  /**
   * Reset this object to its initial state.
   */
  public void reset() {
    mediaIndex = -1;
    mediaId = -1;
    mediaUri = null;
    mediaPath = null;
    accessMethod = SelectionMethod.METHOD_UNKNOWN;
  }
  
  
  //-------------------------------------------------------------------
  // Getter/Setter methods
  //-------------------------------------------------------------------
  
  /**
   * @return the accessMethod
   */
  public SelectionMethod getAccessMethod() {
    return accessMethod;
  }

  /**
   * @param accessMethod the accessMethod to set
   */
  public void setAccessMethod(SelectionMethod accessMethod) {
    this.accessMethod = accessMethod;
  }

  /**
   * @return the mediaId
   */
  public int getMediaId() {
    return mediaId;
  }

  /**
   * @param mediaId the mediaId to set
   */
  public void setMediaId(int mediaId) {
    this.mediaId = mediaId;
  }

  /**
   * @return the mediaIndex
   */
  public int getMediaIndex() {
    return mediaIndex;
  }

  /**
   * @param mediaIndex the mediaIndex to set
   */
  public void setMediaIndex(int mediaIndex) {
    this.mediaIndex = mediaIndex;
  }

  /**
   * @return the mediaPath
   */
  public String getMediaPath() {
    return mediaPath;
  }

  /**
   * @param mediaPath the mediaPath to set
   */
  public void setMediaPath(String mediaPath) {
    this.mediaPath = mediaPath;
  }

  /**
   * @return the mediaUri
   */
  public Uri getMediaUri() {
    return mediaUri;
  }

  /**
   * @param mediaUri the mediaUri to set
   */
  public void setMediaUri(Uri mediaUri) {
    this.mediaUri = mediaUri;
  }
  
  /**
   * Save current values to the specified Bundle object.
   * @param outState Destination object
   */
  public void saveInstance(Bundle outState) {
    if (outState == null) {
      AppLog.error("MediaAccessData.saveInstance, NULL Bundle!");
    } else {
      outState.putInt(m_MediaIndexKey, mediaIndex);
      outState.putInt(m_MediaIdKey, mediaId);
      // A null URI writes no key, so a later restore leaves mediaUri as it was instead of clearing
      // it.
      if (mediaUri != null) {
        outState.putString(m_MediaUriKey, mediaUri.toString());
      }
      // A null path is stored as null and restores as null.
      outState.putString(m_MediaPathKey, mediaPath);
      // The selection method is stored as its integer code and read back with
      // SelectionMethod.fromCode.
      outState.putInt(m_MediaAccessTypeKey, accessMethod.getCode());
    }
  }  
  
  /**
   * Restore internal state from the saved values.
   * @param savedInstanceState Source object
   */
  public void restoreInstance(Bundle savedInstanceState) {
    if (savedInstanceState == null) {
      AppLog.error("MediaAccessData.restoreInstance, NULL Bundle!");
    } else {
      // Missing keys fall back to -1, matching the not-used defaults.
      mediaIndex = savedInstanceState.getInt(m_MediaIndexKey, -1);
      mediaId = savedInstanceState.getInt(m_MediaIdKey, -1);
      String uriStr = savedInstanceState.getString(m_MediaUriKey);
      // An absent or empty URI string keeps the current mediaUri.
      if (uriStr != null && !uriStr.isEmpty()) {
        mediaUri = Uri.parse(uriStr);
      }
      mediaPath = savedInstanceState.getString(m_MediaPathKey);
      int accessTypeCode = savedInstanceState.getInt(m_MediaAccessTypeKey, SelectionMethod.METHOD_UNKNOWN.getCode());
      accessMethod = SelectionMethod.fromCode(accessTypeCode);
    }
  }
  
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(256);
    sb.append("PATH: ");
    if (mediaPath != null)
      sb.append(mediaPath);
    else
      sb.append("null");
    sb.append(" | ");
    sb.append("URI: ");
    if (mediaUri != null)
      sb.append(mediaUri);
    else
      sb.append("null");
    sb.append(" | ");
    sb.append("ID: ");
    sb.append(mediaId);
    sb.append(" | ");
    sb.append("POS: ");
    sb.append(mediaIndex);
    sb.append(" | ");
    sb.append("ACCESS TYPE: ");
    sb.append(accessMethod.toString());
    return sb.toString();
  }
  
  /**
   * Only the URI is set; every other field keeps its not-used default.
   */
  public static MediaAccessData fromUri(Uri mediaUri) {
    MediaAccessData mediaAccess = new MediaAccessData();
    mediaAccess.setMediaUri(mediaUri);
    mediaAccess.setAccessMethod(SelectionMethod.METHOD_BY_URI);
    return mediaAccess;
  }

  /**
   * Fields are applied in the order path, URI, ID, position, and each one present overwrites
   * accessMethod, so the last one present wins. For example, a path with id 7 and position -1
   * gives METHOD_BY_ID. An id counts only when positive and a position when zero or more. Absent
   * fields keep their current values in mediaAccess. videoInfo must not be null.
   */
  public static void copyFrom(MediaAccessData mediaAccess, VideoInfo videoInfo) {
    if (videoInfo.fullPath != null) {
      mediaAccess.setMediaPath(videoInfo.fullPath);
      mediaAccess.setAccessMethod(SelectionMethod.METHOD_BY_PATH);
    }
    if (videoInfo.uri != null) {
      mediaAccess.setMediaUri(videoInfo.uri);
      mediaAccess.setAccessMethod(SelectionMethod.METHOD_BY_URI);
    }
    if (videoInfo.id > 0) {
      mediaAccess.setMediaId(videoInfo.id);
      mediaAccess.setAccessMethod(SelectionMethod.METHOD_BY_ID);
    }
    if (videoInfo.position >= 0) {
      mediaAccess.setMediaIndex(videoInfo.position);
      mediaAccess.setAccessMethod(SelectionMethod.METHOD_BY_POSITION);
    }
  }
  
  /**
   * A null VideoInfo yields an object with all defaults and METHOD_UNKNOWN.
   */
  public static MediaAccessData fromQuery(VideoInfo videoInfo) {
    MediaAccessData mediaAccess = new MediaAccessData();    
    // try to access the video by any information
    if (videoInfo != null) {
      MediaAccessData.copyFrom(mediaAccess, videoInfo);
    }    
    return mediaAccess;
  }


}
