/*
 * A null-tolerant positive check for amounts, and a percentage that keeps its fraction.
 */
package coop.nisc.android.core.util;

import java.math.BigDecimal;

public final class UtilMath {
    private UtilMath() {
    }

    public static boolean isGreaterThanZero(BigDecimal value) {
        return value != null && value.signum() > 0;
    }

    /** percent % of value: percentOf(200, 25) is 50. */
    public static double percentOf(int value, int percent) {
        // Dividing by 100.0 keeps the fraction, so percentOf(5, 50) is 2.5 rather than 2.
        return value * percent / 100.0;
    }
}
