package coop.nisc.android.core.util;

import java.util.Collection;

public final class UtilCollection {
    private UtilCollection() {
    }

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
