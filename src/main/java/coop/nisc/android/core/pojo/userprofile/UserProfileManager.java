package coop.nisc.android.core.pojo.userprofile;

import com.google.gson.Gson;

import coop.nisc.android.core.preference.PreferenceManager;
import coop.nisc.android.core.server.provider.AccountProvider;

import javax.inject.Inject;
import javax.inject.Singleton;

/** The signed-in user's profile, downloaded at sign-in and kept in the provider preferences. */
@Singleton
public class UserProfileManager {
    private static final String PROFILE = "userProfile";
    private final PreferenceManager preferenceManager;
    private final AccountProvider accountProvider;
    private final Gson gson;

    @Inject
    public UserProfileManager(PreferenceManager preferenceManager, AccountProvider accountProvider, Gson gson) {
        this.preferenceManager = preferenceManager;
        this.accountProvider = accountProvider;
        this.gson = gson;
    }

    /** Downloads the profile of the user who signed in with this e-mail. */
    public void initUserProfile(String email) throws Exception {
        UserProfile profile = accountProvider.getUserProfile();
        preferenceManager.getProviderPreferences().edit().putString(PROFILE, gson.toJson(profile)).apply();
    }

    public UserProfile getUserProfile() {
        return gson.fromJson(preferenceManager.getProviderPreferences().getString(PROFILE, null), UserProfile.class);
    }
}
