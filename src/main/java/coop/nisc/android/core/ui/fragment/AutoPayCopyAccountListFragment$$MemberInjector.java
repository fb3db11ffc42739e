/*
 * Toothpick calls inject with the fragment and a scope, and each of the three fields is filled by
 * its own lookup in that scope. The fragment keeps the configuration object the manager returned
 * at that moment, not the manager itself, and no BaseFragment injector is chained here.
 */
package coop.nisc.android.core.ui.fragment;

import android.content.SharedPreferences;

import coop.nisc.android.core.accounts.AccountRetrievalModelController;
import coop.nisc.android.core.pojo.utility.ConfigurationManager;

import toothpick.MemberInjector;
import toothpick.Scope;

/** Sets the fragment's injected fields; the configuration is the current co-op's. */
public final class AutoPayCopyAccountListFragment$$MemberInjector implements MemberInjector<AutoPayCopyAccountListFragment> {
  @Override public void inject(AutoPayCopyAccountListFragment target, Scope scope) {
    target.accountRetrievalController = scope.getInstance(AccountRetrievalModelController.class);
    target.configuration = scope.getInstance(ConfigurationManager.class).getCoopConfiguration();
    target.preferences = scope.getInstance(SharedPreferences.class);
  }
}
