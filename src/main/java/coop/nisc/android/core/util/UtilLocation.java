/*
 * Tells whether any location source is on, and opens the system screen where the member can turn
 * one on.
 */
package coop.nisc.android.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

/** Whether the device's location is on, and the way to its settings. */
public final class UtilLocation {
    private UtilLocation() {
    }

    public static boolean isLocationEnabled(Context context) {
        if (context == null) {
            return false;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider counts, so network-only location is enough; a null context reads as off.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static void promptLocationSetting(Activity activity) {
        // No result comes back from the settings screen, so check isLocationEnabled again when the
        // activity resumes.
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
