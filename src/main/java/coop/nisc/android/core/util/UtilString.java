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

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** A 10-digit (or 1 + 10-digit) number as "(555) 123-4567"; any other number as given. */
    public static String formatPhoneNumber(String phone) {
        String digits = phone == null ? "" : phone.replaceAll("\\D", "");
        if (digits.length() == 11 && digits.startsWith("1")) {
            digits = digits.substring(1);
        }
        return digits.length() == 10
                ? "(" + digits.substring(0, 3) + ") " + digits.substring(3, 6) + "-" + digits.substring(6) : phone;
    }

    /** Puts the tokens in place of {0}, {1}, ... in the text. */
    public static String replaceTokensInText(String text, String... tokens) {
        for (int i = 0; i < tokens.length; i++) {
            text = text.replace("{" + i + "}", tokens[i] == null ? "" : tokens[i]);
        }
        return text;
    }

    /** The URL with "http://" in front when it names no scheme. */
    public static String fixUrl(String url) {
        return url == null || url.contains("://") ? url : "http://" + url;
    }

    public static String removeHtmlTags(String s) {
        return s == null ? null : s.replaceAll("<[^>]*>", "");
    }

    /** Trimmed of all white space at both ends, non-breaking spaces included. */
    public static String thoroughTrim(String s) {
        return s.replaceAll("^[\\s\\u00A0]+|[\\s\\u00A0]+$", "");
    }
}
