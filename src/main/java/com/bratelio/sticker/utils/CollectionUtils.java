package com.bratelio.sticker.utils;

import java.util.Collection;
import java.util.Objects;

/**
 * Null-safe collection checks: a null collection is empty and has size 0.
 */
public abstract class CollectionUtils {

    public static boolean isEmptyCollection(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Collection<?> collection) {
        return isEmptyCollection(collection);
    }

    public static int sizeOf(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    public static int size(Collection<?> collection) {
        return sizeOf(collection);
    }

    public static boolean containsItem(Collection<?> collection, Object item) {
        return collection != null && collection.contains(item);
    }

    // Removes the null elements in place.
    public static void removeNulls(Collection<?> collection) {
        if (collection != null) {
            collection.removeIf(Objects::isNull);
        }
    }

    public static void sanitize(Collection<?> collection) {
        removeNulls(collection);
    }

    // Copies every element of from (when not null) into to.
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void addAll(Collection from, Collection to) {
        if (from != null && to != null) {
            to.addAll(from);
        }
    }
}
