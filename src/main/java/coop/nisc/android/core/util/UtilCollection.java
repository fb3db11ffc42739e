package coop.nisc.android.core.util;

import java.util.Collection;
import java.util.ArrayList;

public final class UtilCollection {
    private UtilCollection() {
    }

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNullOrEmpty(java.util.Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static <T> ArrayList<T> toArrayList(Collection<T> collection) {
        return collection == null ? null : new ArrayList<>(collection);
    }
}
