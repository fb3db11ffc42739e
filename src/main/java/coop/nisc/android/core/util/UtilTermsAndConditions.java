/*
 * acceptTerms stores a true flag for each terms entry and marks the entry itself accepted;
 * isAccepted reads that flag back. Both build their key with acceptedKey, so they must stay in
 * step. Because the version is part of the key, a new version of the same terms reads as not yet
 * accepted.
 */
package coop.nisc.android.core.util;

import coop.nisc.android.core.pojo.terms.TermsAndConditionsSettings;
import coop.nisc.android.core.pojo.userprofile.UserProfile;
import coop.nisc.android.core.pojo.userprofile.UserProfileManager;
import coop.nisc.android.core.preference.PreferenceManager;

import java.util.List;

/** The member's acceptance of terms, kept per user, kind and version in the provider's preferences. */
public final class UtilTermsAndConditions {
    private UtilTermsAndConditions() {
    }

    public static void acceptTerms(List<TermsAndConditionsSettings> terms, PreferenceManager preferenceManager,
                                   UserProfileManager userProfileManager) {
        for (TermsAndConditionsSettings settings : terms) {
            // Each entry is a separate edit, and apply writes it in the background.
            preferenceManager.getProviderPreferences().edit()
                    .putBoolean(acceptedKey(settings, userProfileManager), true).apply();
            settings.setAccepted(true);
        }
    }

    public static boolean isAccepted(TermsAndConditionsSettings settings, PreferenceManager preferenceManager,
                                     UserProfileManager userProfileManager) {
        // Terms never stored read as not accepted.
        return preferenceManager.getProviderPreferences().getBoolean(acceptedKey(settings, userProfileManager), false);
    }

    private static String acceptedKey(TermsAndConditionsSettings settings, UserProfileManager userProfileManager) {
        UserProfile profile = userProfileManager.getUserProfile();
        // User "u1", type T and version 3 give "termsAccepted.u1.T.3"; with no profile, the user
        // part is empty, so every such call shares one key.
        return "termsAccepted." + (profile == null ? "" : profile.getUsername()) + "." + settings.getType() + "." + settings.getVersion();
    }
}
