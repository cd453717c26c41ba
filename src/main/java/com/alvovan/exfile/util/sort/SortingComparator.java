/*
 * Compares two files by one field, chosen by the sorting type fixed at construction: name ignoring
 * case, size, or modification time, in either direction.
 */
package com.alvovan.exfile.util.sort;

import android.support.annotation.NonNull;

import com.alvovan.exfile.ExFilePicker.SortingType;

import java.io.File;

/**
 * Orders files by the field and direction of a sorting type, folders first.
 */
public class SortingComparator extends FileComparator {

    private final SortingType sortingType;

    public SortingComparator(@NonNull SortingType sortingType) {
        this.sortingType = sortingType;
    }

    @Override
    int compareByField(@NonNull File a, @NonNull File b) {
        // Descending cases swap the operands instead of negating the result.
        switch (sortingType) {
            case NAME_DESC:
                // signum turns compareToIgnoreCase's character distance into -1, 0 or 1; for
                // example "c" against "a" gives 1.
                return Integer.signum(b.getName().compareToIgnoreCase(a.getName()));
            case SIZE_ASC:
                return Long.compare(a.length(), b.length());
            case SIZE_DESC:
                return Long.compare(b.length(), a.length());
            case DATE_ASC:
                return Long.compare(a.lastModified(), b.lastModified());
            case DATE_DESC:
                return Long.compare(b.lastModified(), a.lastModified());
            // Covers NAME_ASC and any other type, so ascending name order is the fallback.
            default:
                return Integer.signum(a.getName().compareToIgnoreCase(b.getName()));
        }
    }
}
