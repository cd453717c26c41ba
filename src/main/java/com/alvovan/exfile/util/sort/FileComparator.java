package com.alvovan.exfile.util.sort;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import java.io.File;
import java.util.Comparator;

/**
 * Comparator base class.
 */
public abstract class FileComparator implements Comparator {

    /**
     * Package-private, so only comparators in this package can extend it.
     */
    FileComparator() {
    }

    @Override
    @IntRange(from = -1, to = 1)
    public int compare(@NonNull Object a, @NonNull Object b) {
        // Casts without checking; passing anything but File throws ClassCastException.
        return compareFiles((File) a, (File) b);
    }

    /**
     * A comparator, which puts folders first before files and performs sorting
     * within each item group.
     *
     * @return -1 - if left hand side file takes first place.
     * 1 - if right hand side file takes first place.
     * 0 - if files are equal.
     */
    @IntRange(from = -1, to = 1)
    public int compareFiles(@NonNull File a, @NonNull File b) {
        // Directories always come before files whatever the subclass orders by; only pairs of the
        // same kind reach compareByField.
        if (a.isDirectory() && !b.isDirectory()) {
            return -1;
        } else if (!a.isDirectory() && b.isDirectory()) {
            return 1;
        } else {
            return compareByField(a, b);
        }
    }

    @IntRange(from = -1, to = 1)
    abstract int compareByField(@NonNull File a, @NonNull File b);
}
