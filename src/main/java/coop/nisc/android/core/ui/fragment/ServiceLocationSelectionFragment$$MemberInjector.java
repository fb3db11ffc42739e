/*
 * Fills the injected fields of ServiceLocationSelectionFragment from a Toothpick scope. It first
 * runs the base dialog fragment's injector on the same target and scope, then sets this class's
 * two fields.
 */
package coop.nisc.android.core.ui.fragment;

import coop.nisc.android.core.accounts.AccountRetrievalModelController;
import coop.nisc.android.core.pojo.utility.UsageFetchManager;
import coop.nisc.android.core.ui.dialog.BaseDialogFragment$$MemberInjector;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class ServiceLocationSelectionFragment$$MemberInjector implements MemberInjector<ServiceLocationSelectionFragment> {
  private MemberInjector superMemberInjector = new BaseDialogFragment$$MemberInjector();

  @Override public void inject(ServiceLocationSelectionFragment target, Scope scope) {
    // Inherited fields are injected before this class's own fields.
    this.superMemberInjector.inject(target, scope);
    target.usageFetchManager = scope.getInstance(UsageFetchManager.class);
    target.controller = scope.getInstance(AccountRetrievalModelController.class);
  }
}
