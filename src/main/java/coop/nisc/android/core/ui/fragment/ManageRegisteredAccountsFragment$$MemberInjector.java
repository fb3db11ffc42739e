/*
 * Resolves SharedPreferences from the given scope into the preferences field. It then passes the
 * same target and scope to BaseFragment's injector for the fields BaseFragment declares.
 */
package coop.nisc.android.core.ui.fragment;

import android.content.SharedPreferences;

import toothpick.MemberInjector;
import toothpick.Scope;

/** Sets the fragment's injected fields, then BaseFragment's. */
public final class ManageRegisteredAccountsFragment$$MemberInjector implements MemberInjector<ManageRegisteredAccountsFragment> {
  private final MemberInjector<BaseFragment> superMemberInjector = new BaseFragment$$MemberInjector();

  @Override public void inject(ManageRegisteredAccountsFragment target, Scope scope) {
    target.preferences = scope.getInstance(SharedPreferences.class);
    superMemberInjector.inject(target, scope);
  }
}
