package coop.nisc.android.core.util;

public final class UtilString {
    private UtilString() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /** The text without its HTML img tags. */
    public static String removeHtmlImageTags(String html) {
        return html == null ? null : html.replaceAll("(?i)<img[^>]*>", "");
    }
}
