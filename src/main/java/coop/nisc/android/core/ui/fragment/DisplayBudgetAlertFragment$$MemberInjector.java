/*
 * Toothpick calls inject with the fragment and a scope. The preference manager is set first, and
 * then the chained BaseFragment injector fills the inherited fields from the same scope.
 */
package coop.nisc.android.core.ui.fragment;

import coop.nisc.android.core.preference.PreferenceManager;

import toothpick.MemberInjector;
import toothpick.Scope;

/** Sets the fragment's preference manager, then BaseFragment's fields. */
public final class DisplayBudgetAlertFragment$$MemberInjector implements MemberInjector<DisplayBudgetAlertFragment> {
  private final MemberInjector<BaseFragment> superMemberInjector = new BaseFragment$$MemberInjector();

  @Override public void inject(DisplayBudgetAlertFragment target, Scope scope) {
    target.preferenceManager = scope.getInstance(PreferenceManager.class);
    superMemberInjector.inject(target, scope);
  }
}
