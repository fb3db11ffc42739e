package coop.nisc.android.core.util;

/** Checks of what members type into forms. */
public final class UtilInputValidation {
    private UtilInputValidation() {
    }

    /**
     * A North American number: ten digits, or eleven starting with 1, with only spaces, dashes,
     * dots, brackets and a leading + around them.
     */
    public static boolean isPhoneNumberValid(String phone) {
        if (phone == null || !phone.matches("[0-9 ()+.\\-]+")) {
            return false;
        }
        String digits = phone.replaceAll("[^0-9]", "");
        return digits.length() == 10 || (digits.length() == 11 && digits.startsWith("1"));
    }
}
