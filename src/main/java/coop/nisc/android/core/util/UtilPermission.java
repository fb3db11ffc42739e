package coop.nisc.android.core.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/** Runtime permission checks. */
public final class UtilPermission {
    private UtilPermission() {
    }

    public static boolean hasPermission(Context context, String permission) {
        return context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Whether the answer to a permission request granted the given permission. */
    public static boolean isPermissionGranted(String permission, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (permissions[i].equals(permission)) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }

    public static boolean hasLocationPermission(Context context) {
        return hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Records that the user turned the permission down. */
    public static void setPermissionDenied(SharedPreferences prefs, String permission) {
        if (prefs != null) {
            prefs.edit().putBoolean("permissionDenied." + permission, true).apply();
        }
    }

    /** Denied before, and the system will no longer show the request ("never ask again"). */
    public static boolean neverAskAgainSelected(Activity activity, SharedPreferences prefs, String permission) {
        return activity != null && prefs != null && prefs.getBoolean("permissionDenied." + permission, false)
                && !hasPermission(activity, permission) && !activity.shouldShowRequestPermissionRationale(permission);
    }
}
