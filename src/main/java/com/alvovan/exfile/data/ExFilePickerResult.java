/*
 * Holds a picked folder path and the names chosen in it, and can be passed between components as a
 * Parcelable. writeToParcel and the private Parcel constructor, which is reached through CREATOR,
 * must handle the fields in the same order.
 */
package com.alvovan.exfile.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a file selection operation.
 */
public class ExFilePickerResult implements Parcelable {

    /**
     * Selected path (folder).
     */
    @NonNull
    private String path = "";
 
    /** 
     * List containing folder and file names.
     */
    @NonNull
    private List<String> files = new ArrayList<>();

    /**
     * The length of files + folders list.
     */
    private int count = 0;

    public ExFilePickerResult(@NonNull final String newPath,
                              @NonNull final List<String> newFiles) {
        path = newPath;
        files = newFiles;
        // The count is taken once here, while the list is kept by reference, so later changes to
        // the list are not reflected in count.
        count = files.size();
    }

    private ExFilePickerResult(@NonNull final Parcel parcel) {
        path = parcel.readString();
        files = parcel.createStringArrayList();
        count = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The order path, files, count must match the reads in the Parcel constructor, or values
        // land in the wrong fields.
        dest.writeString(path);
        dest.writeStringList(files);
        dest.writeInt(count);
    }

    public static final Creator<ExFilePickerResult> CREATOR =
            new Creator<ExFilePickerResult>() {

                @Override
                public ExFilePickerResult createFromParcel(final Parcel source) {
                    return new ExFilePickerResult(source);
                }

                @Override
                public ExFilePickerResult[] newArray(final int size) {
                    return new ExFilePickerResult[size];
                }
            };
}
