/*
 * Fills a PaperBillSettingsFragment from a Toothpick scope, looking up each of its four
 * dependencies by class. The target's fields are assigned directly, so they cannot be private.
 */
package coop.nisc.android.core.ui.fragment;

import coop.nisc.android.core.accounts.AccountRetrievalModelController;
import coop.nisc.android.core.model.modelcontroller.SetAllAccountsPaperBillChoiceModelController;
import coop.nisc.android.core.model.modelcontroller.SetPrintedBillOnModelController;
import coop.nisc.android.core.preference.PreferenceManager;

import toothpick.MemberInjector;
import toothpick.Scope;

/** Sets the fragment's injected fields, then BaseFragment's. */
public final class PaperBillSettingsFragment$$MemberInjector implements MemberInjector<PaperBillSettingsFragment> {
  /**
   * Created once per injector and reused on every inject call.
   */
  private final MemberInjector<BaseFragment> superMemberInjector = new BaseFragment$$MemberInjector();

  @Override public void inject(PaperBillSettingsFragment target, Scope scope) {
    target.accountRetrievalModelController = scope.getInstance(AccountRetrievalModelController.class);
    target.preferenceManager = scope.getInstance(PreferenceManager.class);
    target.setAllAccountsPaperBillChoiceModelController = scope.getInstance(SetAllAccountsPaperBillChoiceModelController.class);
    target.setPrintedBillOnModelController = scope.getInstance(SetPrintedBillOnModelController.class);
    // BaseFragment's fields are set from the same scope only after this class's own. A lookup
    // above that throws leaves them unset.
    superMemberInjector.inject(target, scope);
  }
}
