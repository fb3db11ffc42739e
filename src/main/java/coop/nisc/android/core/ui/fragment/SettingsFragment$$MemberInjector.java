/*
 * Fills a SettingsFragment from a Toothpick scope with the configuration manager itself, not a
 * configuration read from it. It also sets the preference manager and the service provider
 * context.
 */
package coop.nisc.android.core.ui.fragment;

import coop.nisc.android.core.ServiceProviderContext;
import coop.nisc.android.core.pojo.utility.ConfigurationManager;
import coop.nisc.android.core.preference.PreferenceManager;

import toothpick.MemberInjector;
import toothpick.Scope;

/** Sets the fragment's injected fields, then BaseFragment's. */
public final class SettingsFragment$$MemberInjector implements MemberInjector<SettingsFragment> {
  private final MemberInjector<BaseFragment> superMemberInjector = new BaseFragment$$MemberInjector();

  @Override public void inject(SettingsFragment target, Scope scope) {
    target.configManager = scope.getInstance(ConfigurationManager.class);
    target.preferenceManager = scope.getInstance(PreferenceManager.class);
    target.serviceProviderContext = scope.getInstance(ServiceProviderContext.class);
    // BaseFragment's fields follow from the same scope once all three above are set.
    superMemberInjector.inject(target, scope);
  }
}
