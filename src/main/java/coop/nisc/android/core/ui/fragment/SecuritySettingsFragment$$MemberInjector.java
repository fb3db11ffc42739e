/*
 * Fills a SecuritySettingsFragment's preference manager from a Toothpick scope, looked up by
 * class.
 */
package coop.nisc.android.core.ui.fragment;

import coop.nisc.android.core.preference.PreferenceManager;

import toothpick.MemberInjector;
import toothpick.Scope;

/** Sets the fragment's injected fields, then BaseFragment's. */
public final class SecuritySettingsFragment$$MemberInjector implements MemberInjector<SecuritySettingsFragment> {
  private final MemberInjector<BaseFragment> superMemberInjector = new BaseFragment$$MemberInjector();

  @Override public void inject(SecuritySettingsFragment target, Scope scope) {
    target.preferenceManager = scope.getInstance(PreferenceManager.class);
    // Runs after the field above, so BaseFragment's fields come from the same scope but are set
    // last.
    superMemberInjector.inject(target, scope);
  }
}
