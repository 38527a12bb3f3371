package com.velrivex.temstem;

import com.android.internal.util.Predicate;

import java.util.ArrayList;
import java.util.Collection;

public class CollectionUtils {

    /**
     * Returns a new list of the items that the predicate accepts, in the collection's order.
     */
    public static <T> ArrayList<T> filter(Collection<T> collection, Predicate<T> predicate) {
        ArrayList<T> result = new ArrayList<T>();
        for (T item : collection) {
            if (predicate.apply(item)) {
                result.add(item);
            }
        }
        return result;
    }
}
