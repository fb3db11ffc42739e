/*
 * Toothpick calls inject with the fragment and a scope. The fragment's own two fields are set from
 * that scope first, and then the shared BaseFragment injector sets the inherited fields from the
 * same scope.
 */
package coop.nisc.android.core.ui.fragment;

import coop.nisc.android.core.accounts.AccountRetrievalModelController;
import coop.nisc.android.core.pojo.utility.ConfigurationManager;

import toothpick.MemberInjector;
import toothpick.Scope;

/** Sets the fragment's injected fields, then BaseFragment's; the configuration is the current co-op's. */
public final class AutoPaySuccessFragment$$MemberInjector implements MemberInjector<AutoPaySuccessFragment> {
  /**
   * Built once per injector instance and reused on every inject call.
   */
  private final MemberInjector<BaseFragment> superMemberInjector = new BaseFragment$$MemberInjector();

  @Override public void inject(AutoPaySuccessFragment target, Scope scope) {
    target.controller = scope.getInstance(AccountRetrievalModelController.class);
    target.configuration = scope.getInstance(ConfigurationManager.class).getCoopConfiguration();
    superMemberInjector.inject(target, scope);
  }
}
