/*
 * Fills BaseActivity's injected fields by asking the given scope for each type in turn.
 * BaseActivity.onCreate triggers this through Toothpick.inject with the root scope, before
 * super.onCreate, so the bus, injector, helper, preferences and context are set before the rest of
 * creation uses them.
 */
package coop.nisc.android.core.ui.activity;

import com.squareup.otto.Bus;

import coop.nisc.android.core.ServiceProviderContext;
import coop.nisc.android.core.dependencyinjection.provider.Injector;
import coop.nisc.android.core.preference.PreferenceManager;
import coop.nisc.android.core.util.ActivityHelper;

import toothpick.MemberInjector;
import toothpick.Scope;

/** Sets BaseActivity's @Inject fields from the given scope (Toothpick finds it by name). */
public final class BaseActivity$$MemberInjector implements MemberInjector<BaseActivity> {
  @Override public void inject(BaseActivity target, Scope scope) {
    target.bus = scope.getInstance(Bus.class);
    target.injector = scope.getInstance(Injector.class);
    target.activityHelper = scope.getInstance(ActivityHelper.class);
    target.preferenceManager = scope.getInstance(PreferenceManager.class);
    target.serviceProviderContext = scope.getInstance(ServiceProviderContext.class);
  }
}
