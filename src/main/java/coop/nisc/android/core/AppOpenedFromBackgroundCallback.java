/*
 * Counts activity starts and stops in a lifecycle callback to detect when every started activity
 * has stopped outside a configuration change. The next resumed activity clears that flag and
 * starts a refresh. The refresh runs only when a coop detail exists and the user is not a
 * non-member. It reloads the coop configuration JSON on a background task and enqueues
 * notification and alert work. The flag is the only state shared between the stop and resume
 * callbacks, so a qualifying stop must come before a resume for a refresh to fire.
 */
package coop.nisc.android.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import coop.nisc.android.core.concurrent.NiscAsyncTask;
import coop.nisc.android.core.dependencyinjection.Scopes;
import coop.nisc.android.core.dependencyinjection.SmartHubToothpick;
import coop.nisc.android.core.dependencyinjection.provider.Injector;
import coop.nisc.android.core.log.impl.Logger;
import coop.nisc.android.core.pojo.utility.ConfigurationManager;
import coop.nisc.android.core.pojo.utility.CoopDetail;
import coop.nisc.android.core.server.provider.CoopConfigurationProvider;
import coop.nisc.android.core.server.service.AlertService;
import coop.nisc.android.core.server.service.NotificationService;
import coop.nisc.android.core.util.IntentFactory;
import coop.nisc.android.core.util.UtilObject;

import toothpick.Scope;
import toothpick.Toothpick;

/**
 * Counts starts and stops across all activities to tell a return from the background apart from
 * moving between screens or rotating. On each return, members get a fresh coop configuration and
 * new notifications.
 */
public class AppOpenedFromBackgroundCallback implements Application.ActivityLifecycleCallbacks {
    /**
     * Set in onActivityStopped when the counts match, and cleared by the next onActivityResumed,
     * so one return from the background gives one refresh.
     */
    private boolean sentToBackground;
    /**
     * Both counts only grow and are never reset; only their equality matters. For example, 2
     * starts and then 2 stops without rotation mark the app as backgrounded.
     */
    private int started;
    private int stopped;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        this.started++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The flag is cleared before the refresh, so later resumes, such as moving between
        // screens, do nothing until another full stop.
        if (this.sentToBackground) {
            this.sentToBackground = false;
            onApplicationReopenedFromBackground(activity.getApplicationContext());
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The count is incremented before the check, so the stop of the last started activity
        // makes the counts equal (started 1, stopped 1).
        this.stopped++;
        // All started activities have stopped without a configuration change: the app went to the background
        if (!activity.isChangingConfigurations() && this.stopped == this.started) {
            this.sentToBackground = true;
        }
    }

    private static void onApplicationReopenedFromBackground(Context context) {
        ConfigurationManager configurationManager = SmartHubToothpick.getInjector().getInstance(ConfigurationManager.class);
        CoopDetail coopDetail = configurationManager.getCoopDetail();
        // With no coop chosen yet, or a non-member user, both the configuration download and the
        // notification fetch are skipped together.
        if (coopDetail != null && !coopDetail.getIsNonMember()) {
            downloadCoopConfig(context);
            fetchNotifications(context);
        }
    }

    private static void fetchNotifications(Context context) {
        // Queues a notification pull and an alert pull on their services, so this returns at once.
        NotificationService.enqueueWork(context, IntentFactory.getPullNotificationIntent(context, false));
        AlertService.enqueueWork(context, IntentFactory.getAlertIntent(context));
    }

    private static void downloadCoopConfig(final Context context) {
        new NiscAsyncTask<Void, Void, Void>(context) {
            @Override
            protected void doBeforeOnUiThread(Context appContext) {
            }

            @Override
            protected Void doCheckedInBackgroundThread(Context appContext, Void... args) throws Exception {
                // Dependencies are looked up from the root scope inside the background thread. A
                // missing provider or context, or no current service provider, makes the task do
                // nothing.
                Scope scope = Toothpick.openScope(Scopes.ROOT);
                Injector injector = scope.getInstance(Injector.class);
                ServiceProviderContext serviceProviderContext = injector.getInstance(ServiceProviderContext.class);
                CoopConfigurationProvider coopConfigurationProvider = injector.getInstance(CoopConfigurationProvider.class);
                if (UtilObject.notNull(coopConfigurationProvider, serviceProviderContext) && serviceProviderContext.hasCurrentServiceProvider()) {
                    String domain = serviceProviderContext.getCurrentDomain();
                    String json = coopConfigurationProvider.getCoopConfigurationJson(domain);
                    ConfigurationManager configurationManager = injector.getInstance(ConfigurationManager.class);
                    configurationManager.initCoopConfiguration(json, false);
                    return null;
                }
                return null;
            }

            @Override
            protected void handleError(Context appContext, Exception e) {
                // An exception from the lookup, download or configuration call is only logged;
                // nothing is retried and the UI-thread hooks are empty.
                Logger.e(AppOpenedFromBackgroundCallback.class, "Unable to download coop configuration ", e);
            }

            @Override
            protected void doAfterOnUiThread(Context appContext, Void result) {
            }
        }.execute();
    }
}
