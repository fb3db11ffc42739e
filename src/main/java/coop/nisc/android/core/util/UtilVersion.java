/*
 * Compares a component's dotted version, looked up in the configuration's version map, against a
 * minimum, one number at a time from the left.
 */
package coop.nisc.android.core.util;

import coop.nisc.android.core.pojo.utility.CoopConfiguration;

public final class UtilVersion {
    private UtilVersion() {
    }

    /** True when the co-op's component (e.g. "CONSUMER") runs at least minVersion; an unknown version is not. */
    public static boolean isAtLeast(String minVersion, String component, CoopConfiguration configuration) {
        String version = configuration.getVersions().get(component);
        if (version == null) {
            return false;
        }
        String[] have = version.split("\\.");
        String[] need = minVersion.split("\\.");
        for (int i = 0; i < Math.max(have.length, need.length); i++) {
            // A missing part counts as 0, so "2.1" against a minimum of "2.1.0" compares equal and
            // passes.
            int h = i < have.length ? Integer.parseInt(have[i]) : 0;
            int n = i < need.length ? Integer.parseInt(need[i]) : 0;
            // The first part that differs decides: 2.10 against 2.9 compares 10 with 9 and passes.
            if (h != n) {
                return h > n;
            }
        }
        return true;
    }
}
