/*
 * Fills a MultiAccountSelectListFragment from a Toothpick scope with the account repository and
 * the co-op configuration, which is read from the scope's ConfigurationManager once, when inject
 * runs. No BaseFragment injector is called here.
 */
package coop.nisc.android.core.ui.fragment;

import coop.nisc.android.core.database.repository.AccountRepository;
import coop.nisc.android.core.pojo.utility.ConfigurationManager;

import toothpick.MemberInjector;
import toothpick.Scope;

/** Sets the fragment's injected fields; the configuration is the current co-op's. */
public final class MultiAccountSelectListFragment$$MemberInjector implements MemberInjector<MultiAccountSelectListFragment> {
  @Override public void inject(MultiAccountSelectListFragment target, Scope scope) {
    target.configuration = scope.getInstance(ConfigurationManager.class).getCoopConfiguration();
    target.accountRepository = scope.getInstance(AccountRepository.class);
  }
}
