/*
 * Helpers that copy the items accepted by an ItemFilter into a target list, or remove the matching
 * items from a list in place.
 */
package com.alvovan.exfile.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ListFilters {

    public interface ItemFilter<T> {

        /**
         * @param item Item to test.
         * @return True to accept given item.
         */
        boolean accept(@NonNull T item);
    }


    public static <T> void filterArrayTo(@NonNull T[] items,
                                         @NonNull List<T> to,
                                         @Nullable ItemFilter<T> filter) {
        // Arrays.asList wraps the array without copying it, and accepted items are appended to the
        // target, which is not cleared first.
        filterListTo(Arrays.asList(items), to, filter);
    }


    public static <T> void filterListTo(@NonNull List<T> items,
                                        @NonNull List<T> to,
                                        @Nullable ItemFilter<T> filter) {

        // A null filter accepts every item.
        if (filter == null) {
            to.addAll(items);
        } else {
            for (T item : items) {
                if (filter.accept(item)) {
                    to.add(item);
                }
            }
        }
    }


    public static <T> void removeMatching(@NonNull List<T> items, @NonNull
            ItemFilter<T> filter) {
        // Removal goes through the iterator to avoid a ConcurrentModificationException, so the
        // list must support remove; a fixed-size list from Arrays.asList would throw.
        for (Iterator<T> it = items.iterator(); it.hasNext(); ) {
            if (filter.accept(it.next())) {
                it.remove();
            }
        }
    }
}
