package coop.nisc.android.core.util;

public final class UtilString {
    private UtilString() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
