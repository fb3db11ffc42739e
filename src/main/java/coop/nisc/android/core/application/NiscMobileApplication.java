package coop.nisc.android.core.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.squareup.otto.Bus;

import coop.nisc.android.core.AppOpenedFromBackgroundCallback;
import coop.nisc.android.core.ServiceProviderContext;
import coop.nisc.android.core.dependencyinjection.Scopes;
import coop.nisc.android.core.dependencyinjection.SmartHubToothpick;
import coop.nisc.android.core.dependencyinjection.provider.Injector;
import coop.nisc.android.core.pojo.utility.ConfigurationManager;
import coop.nisc.android.core.pojo.utility.CoopConfiguration;
import coop.nisc.android.core.preference.PreferenceManager;

import okhttp3.OkHttpClient;
import toothpick.Scope;
import toothpick.Toothpick;
import toothpick.config.Module;

/**
 * The app: opens the root dependency scope with the app-wide bindings and watches for returns
 * from the background.
 */
public class NiscMobileApplication extends Application {
    /** Which servers the app talks to: the production directory, or one a developer set. */
    public enum Mode { prod, custom }

    public static Mode mode = Mode.prod;
    /** Set at sign-in: the co-op configuration must be read again. */
    public static boolean shouldRefreshConfig;
    private static boolean shouldLogout;

    @Override
    public void onCreate() {
        super.onCreate();
        // a fresh root scope for this application instance
        Toothpick.closeScope(Scopes.ROOT);
        final Scope scope = Toothpick.openScope(Scopes.ROOT);
        scope.installModules(new AppModule(this, scope));
        registerActivityLifecycleCallbacks(new AppOpenedFromBackgroundCallback());
    }

    public static Mode getMode() {
        return mode;
    }

    /** True when the member has chosen a service provider. */
    public static boolean coopSelected() {
        return SmartHubToothpick.getInjector().getInstance(ServiceProviderContext.class).hasCurrentServiceProvider();
    }

    /** True once the session has ended: the member signed out. */
    public static boolean shouldLogout() {
        return shouldLogout;
    }

    public static void setShouldLogout(boolean logout) {
        shouldLogout = logout;
    }

    static class AppModule extends Module {
        AppModule(Application application, final Scope scope) {
            bind(Application.class).toInstance(application);
            bind(Context.class).toInstance(application);
            bind(Bus.class).toInstance(new Bus());
            bind(Gson.class).toInstance(new Gson());
            bind(OkHttpClient.class).toInstance(new OkHttpClient());
            bind(Injector.class).toInstance(SmartHubToothpick.injectorOf(scope));
            // readers of SharedPreferences get the current service provider's preferences
            bind(SharedPreferences.class).toProviderInstance(() -> scope.getInstance(PreferenceManager.class).getProviderPreferences());
            bind(CoopConfiguration.class).toProviderInstance(() -> scope.getInstance(ConfigurationManager.class).getCoopConfiguration());
        }
    }
}
