package coop.nisc.android.core.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import coop.nisc.android.core.ServiceProviderContext;
import coop.nisc.android.core.preference.PreferenceManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class UtilAuth {
    private UtilAuth() {
    }

    /** The key the stored password is encrypted with: bound to the user and the provider's domain. */
    public static String generateKeyPassword(String user, String domain) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((user + "@" + domain).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * True when the member can be signed in with the stored credentials: a provider is chosen, a
     * password is stored for it and the member has not signed out globally.
     */
    public static boolean shouldLogIn(PreferenceManager preferenceManager, ServiceProviderContext serviceProviderContext, Context context) {
        return serviceProviderContext.hasCurrentServiceProvider()
                && preferenceManager.getProviderPreferences().getString("password", null) != null
                && !preferenceManager.getGlobalPreferences().getBoolean("globallyLoggedOut", false);
    }

    /** Milliseconds from now until the given expiry (epoch seconds), never below 0. */
    public static long getRefreshRate(long expiration) {
        return Math.max(0, expiration * 1000 - System.currentTimeMillis());
    }

    /** The Wi-Fi service's (USS) token is renewed 50 minutes after it was fetched, before its hour runs out. */
    public static boolean ussTokenExpired(long nowMillis, long lastRefreshMillis) {
        return nowMillis - lastRefreshMillis >= 50 * 60 * 1000L;
    }

    /** True when the device has a fingerprint reader the member can sign in with. */
    public static boolean canUseFingerprintAuth(Context context) {
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT);
    }

    /** The system biometric prompt (face or fingerprint) exists from Android 9 on. */
    public static boolean deviceSupportsBiometricPrompt() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }
}
