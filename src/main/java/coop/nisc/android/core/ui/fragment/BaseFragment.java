/*
 * Base for screens that hand all user feedback to the hosting activity through LoadingListener,
 * which onAttach requires the activity to implement. This covers loading, errors, messages,
 * progress, confirmations, logout and fragment transactions. onCreate opens the root Toothpick
 * scope and injects the bus and injector fields. It then reports a page view if a subclass
 * supplies a page id, and fetches an AccountRepository through inject. The bus is registered in
 * onResume and unregistered in onPause, so subscribers receive events only while the fragment is
 * resumed.
 */
package coop.nisc.android.core.ui.fragment;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.squareup.otto.Bus;

import coop.nisc.android.core.concurrent.PauseHandler;
import coop.nisc.android.core.database.repository.AccountRepository;
import coop.nisc.android.core.dependencyinjection.Scopes;
import coop.nisc.android.core.dependencyinjection.provider.Injector;
import coop.nisc.android.core.log.impl.Logger;
import coop.nisc.android.core.pojo.utility.ConfigurationManager;
import coop.nisc.android.core.pojo.utility.CoopConfiguration;
import coop.nisc.android.core.pojo.utility.CoopDetail;
import coop.nisc.android.core.ui.Trackable;
import coop.nisc.android.core.ui.activity.BaseActivity;
import coop.nisc.android.core.util.UtilAnalytics;

import javax.inject.Inject;

import toothpick.Scope;
import toothpick.Toothpick;

public abstract class BaseFragment extends Fragment implements Trackable {

	/**
	 * Public and not final. The showMessageView overloads that take no tag pass this value as
	 * their tag.
	 */
	public static String GENERIC_MESSAGE_TAG = "genericMessageTag";
	/**
	 * Null until onAttach. Every wrapper below checks for null, so calls made before attach are
	 * skipped.
	 */
	private LoadingListener loadingListener;
	/**
	 * Package-private, so the member injector in the same package can assign it directly.
	 */
	@Inject
	Bus bus;
	@Inject
	Injector injector;
	/**
	 * Stays null until onCreate fills it through inject.
	 */
	public AccountRepository accountRepository;

	public interface LoadingListener {
		public void showLoading();
		public void removeLoading();
		public void showError(String errorMessage);
		public void showGenericErrorDialog(String errorMessage);
		public void showMessage(String title, final String message,
				final boolean shouldFinishOnDismiss, final String tag);
		public void showMessage(String title, final String message,
				final boolean shouldFinishOnDismiss, final boolean cancelable, final String tag);
		public void showConfirmation(String title, String message, boolean cancelable, String tag);
		public void showProgress(final String title, final String message,
				final boolean cancelable, final boolean processBackKey, final String tag);
		public void removeProgress(String tag);
		public void logoutFromFragment(Boolean logoutGlobally);
		public void createReplaceFragmentTransaction(int contentFrameId,
				Fragment replacingFragment, String fragmentTag, boolean addToBackStack);
		public void createShowDialogFragmentTransaction(DialogFragment dialogFragment, String fragmentTag);
		public void createDismissDialogFragmentTransaction(String fragmentTag);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		try {
			// The context is the hosting activity. Any context that does not implement
			// LoadingListener fails here, and the error is rethrown with a clearer message; the
			// original exception is not kept as its cause.
			loadingListener = (LoadingListener) context;
		} catch (ClassCastException cce) {
			throw new ClassCastException("activity must implement the LoadingListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Injection must come before the inject call below and before onResume registers the bus,
		// because both use the injected fields.
		Scope scope = Toothpick.openScopes(Scopes.ROOT);
		super.onCreate(savedInstanceState);
		Toothpick.inject(this, scope);

		setHasOptionsMenu(true);

		// The base getPageId returns null, so no page view is tracked unless a subclass overrides
		// it.
		if (getPageId() != null){
			UtilAnalytics.trackPageView(getContext(),getPageId());
		}

		accountRepository = inject(AccountRepository.class);
	}

	// Used for analytics
	@Override
	public String getPageId() {
		// Null also reaches trackEvent, where it is passed as the page id.
		return null;
	}

	@Override
	public void onPause() {
		// Matches the register call in onResume, so each resume/pause cycle registers exactly
		// once.
		super.onPause();
		// Unregister Bus
		bus.unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Register Bus
		bus.register(this);
	}

	@Override
	public void trackEvent(final String category, final String action, final long label) {
		// Events are tagged with this fragment's page id, which is null unless a subclass
		// overrides getPageId.
		UtilAnalytics.trackEvent(getContext(),getPageId(), category, action, label);
	}

	/**
	 * Check if fragment is visible and still attached
	 *
	 * @return true if fragment is visible and active
     */
	protected boolean isActiveAndVisible() {
		// getView is null before onCreateView and after onDestroyView, so this fails at both ends
		// of the view lifecycle even while the fragment is added.
		return isAdded() && !isHidden() && getView() != null && getActivity() != null;
	}

	/***
	 * Gets an instance of ConfigurationManager from the dependency injection factory.
	 * @return ConfigurationManager
     */
	public ConfigurationManager getConfigurationManager() {
		try {
			// Any failure is logged and turned into an IllegalStateException. The cause is only
			// logged, not chained.
			return inject(ConfigurationManager.class);
		} catch (Exception ex) {
			Logger.e(getClass(), ex.getMessage(), ex);
			throw new IllegalStateException("An exception occurred while trying to get the configuration manager.");
		}
	}

	/**
	 * gets the coop configuration from the ConfigurationManager
	 */
	public CoopConfiguration getCoopConfiguration() {
		try {
			// Unlike the two sibling getters, a failure here does not throw. It asks the activity
			// for a local (non-global) logout and returns null, so callers must handle a null
			// result.
			ConfigurationManager configurationManager = inject(ConfigurationManager.class);
			return configurationManager.getCoopConfiguration();
		} catch (Exception ex) {
			Logger.e(getClass(), ex.getMessage(), ex);
			loadingListener.logoutFromFragment(false);
			return null;
		}
	}
	
	/**
	 * gets the coopDetail values
	 * 
	 * @return CoopDetail 
	 */
	protected CoopDetail getCoopDetail() {
		try {
			// Uses the same failure handling as getConfigurationManager: log, then throw
			// IllegalStateException.
			ConfigurationManager configurationManager = inject(ConfigurationManager.class);
			return configurationManager.getCoopDetail();
			
		} catch (Exception ex) {
			Logger.e(getClass(), ex.getMessage(), ex);
			throw new IllegalStateException(
					"An exception occurred while trying to get the coop detail.");
		}
	}

	/**
	 * This will get the pauseHandler from the containing activity
	 *
	 * @return PauseHandler
	 */
	public PauseHandler getPauseHandler() {
		// Returns null when the host is not a BaseActivity, and also when the fragment is
		// detached, because instanceof is false for null.
		if (getActivity() instanceof BaseActivity) {
			return ((BaseActivity) getActivity()).getContextPauseHandler();
		} else {
			return null;
		}
	}

	protected void removeLoadingView() {
		// Each wrapper from here down does nothing while no listener is attached.
		if (loadingListener != null) {
			loadingListener.removeLoading();
		}
	}

	protected void showLoadingView() {
		if (loadingListener != null) {
			loadingListener.showLoading();
		}
	}

	protected void showErrorView(String errorMessage) {
		if (loadingListener != null) {
			loadingListener.showError(errorMessage);
		}
	}

	protected void showMessageView(String title, final String message,
								  final boolean shouldFinishOnDismiss, final String tag) {
		if (loadingListener != null) {
			loadingListener.showMessage(title, message, shouldFinishOnDismiss, tag);
		}
	}

	protected void showMessageView(String title, final String message,
									 final boolean shouldFinishOnDismiss) {
		if (loadingListener != null) {
			// Passes GENERIC_MESSAGE_TAG because no tag was supplied.
			loadingListener.showMessage(title, message, shouldFinishOnDismiss, BaseFragment.GENERIC_MESSAGE_TAG);
		}
	}

	protected void showMessageView(String title, final String message,
								   final boolean shouldFinishOnDismiss, final boolean cancelable, final String tag) {
		if (loadingListener != null) {
			loadingListener.showMessage(title, message, shouldFinishOnDismiss, cancelable, tag);
		}
	}

	protected void showMessageView(String title, final String message,
								   final boolean shouldFinishOnDismiss, final boolean cancelable) {
		if (loadingListener != null) {
			// Same default tag as the four-argument overload, plus the cancelable flag.
			loadingListener.showMessage(title, message, shouldFinishOnDismiss, cancelable, BaseFragment.GENERIC_MESSAGE_TAG);
		}
	}

	protected void showGenericErrorDialog(String errorMessage) {
		if (loadingListener != null) {
			loadingListener.showGenericErrorDialog(errorMessage);
		}
	}

	protected void removeProgressView(String tag) {
		if (loadingListener != null) {
			loadingListener.removeProgress(tag);
		}
	}

	protected void showProgressView(final String title, final String message,
									final boolean cancelable, final boolean processBackKey, final String tag) {
		if (loadingListener != null) {
			loadingListener.showProgress(title, message, cancelable, processBackKey, tag);
		}
	}

	protected void showConfirmationDialog(String title, String message, boolean cancelable, String tag) {
		if (loadingListener != null) {
			loadingListener.showConfirmation(title, message, cancelable, tag);
		}
	}

	protected void logout(Boolean logoutGlobally) {
		if (loadingListener != null) {
			// The boxed Boolean is passed to the activity unchanged, null included.
			loadingListener.logoutFromFragment(logoutGlobally);
		}
	}

	protected void replaceFragment(int contentFrameId,
								   Fragment replacingFragment, String fragmentTag, boolean addToBackStack) {
		if (loadingListener != null) {
			loadingListener.createReplaceFragmentTransaction(contentFrameId, replacingFragment, fragmentTag, addToBackStack);
		}
	}

	protected void showDialogFragment(DialogFragment dialogFragment, String fragmentTag) {
		if (loadingListener != null) {
			loadingListener.createShowDialogFragmentTransaction(dialogFragment, fragmentTag);
		}
	}

	protected void dismissDialogFragment(String fragmentTag) {
		if (loadingListener != null) {
			loadingListener.createDismissDialogFragmentTransaction(fragmentTag);
		}
	}

	public <T> T inject(Class<T> type) {
		// injector is set only in onCreate, so calling this earlier throws a NullPointerException.
		return injector.getInstance(type);
	}
}
