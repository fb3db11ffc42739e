package coop.nisc.android.core.util;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

/** Dollar amounts as the member sees them ("$1,234.56") and back. */
public final class UtilCurrency {
    private UtilCurrency() {
    }

    public static String formatCurrency(BigDecimal amount) {
        return NumberFormat.getCurrencyInstance(Locale.US).format(amount == null ? BigDecimal.ZERO : amount);
    }

    public static String formatCurrency(double amount) {
        return NumberFormat.getCurrencyInstance(Locale.US).format(amount);
    }

    /** Reads "$1,234.56" or "1234.56"; text without digits reads as zero. */
    public static BigDecimal parseBigDecimalFromCurrency(String text) {
        String plain = text == null ? "" : text.replaceAll("[^0-9.\\-]", "");
        return plain.isEmpty() || plain.equals(".") || plain.equals("-") ? BigDecimal.ZERO : new BigDecimal(plain);
    }
}
