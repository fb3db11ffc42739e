/*
 * Null-safe equality, a combined hash of several values, and a check that no value is null.
 */
package coop.nisc.android.core.util;

import java.util.Arrays;
import java.util.Objects;

public final class UtilObject {
    private UtilObject() {
    }

    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static int hash(Object... values) {
        // Order matters and nulls hash as 0, so hash(a, b) and hash(b, a) usually differ.
        return Arrays.hashCode(values);
    }

    /** True when none of the values is null. */
    public static boolean notNull(Object... values) {
        // With no values at all, the result is true.
        for (Object value : values) {
            if (value == null) {
                return false;
            }
        }
        return true;
    }
}
