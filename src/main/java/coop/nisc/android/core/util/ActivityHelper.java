package coop.nisc.android.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import coop.nisc.android.core.ServiceProviderContext;

import coop.nisc.android.core.application.NiscMobileApplication;
import coop.nisc.android.core.pojo.userprofile.UserProfile;
import coop.nisc.android.core.pojo.utility.ServiceProvider;
import coop.nisc.android.core.preference.PreferenceManager;
import coop.nisc.android.core.server.provider.RestProvider;
import coop.nisc.android.core.server.response.LoginResponse;
import coop.nisc.android.core.server.service.OauthRefreshJobService;
import coop.nisc.android.core.ui.activity.HomeActivity;
import coop.nisc.android.core.ui.activity.WelcomeActivity;

import javax.inject.Inject;

/** Moves the member between signed-out and signed-in screens. */
public class ActivityHelper {
    private final PreferenceManager preferenceManager;
    private final Context context;

    @Inject
    public ActivityHelper(PreferenceManager preferenceManager, Context context) {
        this.preferenceManager = preferenceManager;
        this.context = context;
    }

    /**
     * Starts the signed-in session of a successful sign-in and opens the home screen. The answer's
     * user tells where the sign-in was checked (auth_source, e.g. ACTIVE_DIRECTORY).
     */
    public void login(LoginResponse response) {
        UserProfile user = response.getUserDetails();
        preferenceManager.getProviderPreferences().edit().putString("auth_source", user == null ? null : user.getAuthSource()).apply();
        NiscMobileApplication.setShouldLogout(false);
        context.startActivity(new Intent(context, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Opens the welcome screen to choose a provider and sign in (request 102). */
    public void selectProvider(Activity activity) {
        activity.startActivityForResult(new Intent(activity, WelcomeActivity.class), 102);
    }

    /**
     * Ends the session and returns to the welcome screen. A global sign-out also stops the stored
     * credentials from signing the member in again.
     */
    public void logout(Activity activity, boolean logoutGlobally) {
        preferenceManager.getProviderPreferences().edit().remove(RestProvider.SESSION_TOKEN).apply();
        if (logoutGlobally) {
            preferenceManager.getGlobalPreferences().edit().putBoolean("globallyLoggedOut", true).apply();
        }
        NiscMobileApplication.setShouldLogout(true);
        OauthRefreshJobService.Companion.cancelJob();
        activity.startActivity(new Intent(activity, WelcomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
        activity.finish();
    }

    /** Switches to another chosen provider: the session ends and its sign-in screen opens. */
    public static void loginToExistingServiceProvider(ServiceProvider provider, ServiceProviderContext serviceProviderContext, Context context) {
        serviceProviderContext.setCurrent(provider);
        NiscMobileApplication.setShouldLogout(true);
        OauthRefreshJobService.Companion.cancelJob();
        context.startActivity(new Intent(context, WelcomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(WelcomeActivity.EXTRA_STORED_SIGN_IN, true));
    }
}
