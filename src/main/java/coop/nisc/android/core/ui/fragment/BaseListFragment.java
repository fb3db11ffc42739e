/*
 * Gives list screens the same services as BaseFragment. On attach, the host activity is cast to
 * BaseFragment.LoadingListener, and every loading, message and error call is routed through it. On
 * create, the fragment injects itself from the root scope and turns on its options menu. It logs a
 * page view only when a subclass returns a page id. The co-op configuration is fetched again from
 * the global injector on each call rather than stored.
 */
package coop.nisc.android.core.ui.fragment;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.ListFragment;

import coop.nisc.android.core.dependencyinjection.Scopes;
import coop.nisc.android.core.dependencyinjection.SmartHubToothpick;
import coop.nisc.android.core.pojo.utility.ConfigurationManager;
import coop.nisc.android.core.pojo.utility.CoopConfiguration;
import coop.nisc.android.core.ui.Trackable;
import coop.nisc.android.core.util.UtilAnalytics;

import toothpick.Toothpick;

/** A list screen with the services of BaseFragment: injection, analytics and the host's dialogs. */
public abstract class BaseListFragment extends ListFragment implements Trackable {
    private BaseFragment.LoadingListener loadingListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement BaseFragment.LoadingListener, or attaching throws
        // ClassCastException. The show and remove methods below need this field, so they work only
        // once the fragment is attached.
        loadingListener = (BaseFragment.LoadingListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toothpick.inject(this, Toothpick.openScopes(Scopes.ROOT));
        setHasOptionsMenu(true);
        // The base getPageId returns null, so nothing is tracked unless a subclass overrides it.
        // The same id also labels every trackEvent call.
        if (getPageId() != null) {
            UtilAnalytics.trackPageView(getContext(), getPageId());
        }
    }

    @Override
    public String getPageId() {
        return null;
    }

    @Override
    public void trackEvent(String category, String action, long label) {
        UtilAnalytics.trackEvent(getContext(), getPageId(), category, action, label);
    }

    protected void showLoadingView() {
        loadingListener.showLoading();
    }

    protected void removeLoadingView() {
        loadingListener.removeLoading();
    }

    public CoopConfiguration getCoopConfiguration() {
        return SmartHubToothpick.getInjector().getInstance(ConfigurationManager.class).getCoopConfiguration();
    }

    protected void showMessageView(String title, String message, boolean shouldFinishOnDismiss, String tag) {
        loadingListener.showMessage(title, message, shouldFinishOnDismiss, tag);
    }

    protected void showMessageView(String title, String message, boolean shouldFinishOnDismiss) {
        // This overload tags the dialog with BaseFragment.GENERIC_MESSAGE_TAG, so callers that
        // need to find or tell dialogs apart use the four-argument form.
        loadingListener.showMessage(title, message, shouldFinishOnDismiss, BaseFragment.GENERIC_MESSAGE_TAG);
    }

    protected void showGenericErrorDialog(String errorMessage) {
        loadingListener.showGenericErrorDialog(errorMessage);
    }
}
