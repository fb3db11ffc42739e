/*
 * Sets the three fields of SelectAccountForBudgetAlertViewModel from the Toothpick scope it is
 * given.
 */
package coop.nisc.android.core.viewmodel.fragment;

import coop.nisc.android.core.accounts.AccountRetrievalModel;
import coop.nisc.android.core.pojo.utility.CoopConfiguration;
import coop.nisc.android.core.preference.PreferenceManager;

import toothpick.MemberInjector;
import toothpick.Scope;

/** Sets the view model's injected fields. */
public final class SelectAccountForBudgetAlertViewModel$$MemberInjector implements MemberInjector<SelectAccountForBudgetAlertViewModel> {
  @Override public void inject(SelectAccountForBudgetAlertViewModel target, Scope scope) {
    // Each field is filled by the scope's getInstance for its class, so the scope must provide all
    // three. A lookup that throws leaves the fields after it unset.
    target.configuration = scope.getInstance(CoopConfiguration.class);
    target.preferenceManager = scope.getInstance(PreferenceManager.class);
    target.accountRetrievalModel = scope.getInstance(AccountRetrievalModel.class);
  }
}
