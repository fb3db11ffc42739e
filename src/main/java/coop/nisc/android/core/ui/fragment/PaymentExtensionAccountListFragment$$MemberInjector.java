/*
 * Fills a PaymentExtensionAccountListFragment from a Toothpick scope with the SharedPreferences
 * bound there and with the co-op configuration, which is read once from the scope's
 * ConfigurationManager when inject runs. No BaseFragment injector is called.
 */
package coop.nisc.android.core.ui.fragment;

import android.content.SharedPreferences;

import coop.nisc.android.core.pojo.utility.ConfigurationManager;

import toothpick.MemberInjector;
import toothpick.Scope;

/** Sets the fragment's injected fields; the configuration is the current co-op's. */
public final class PaymentExtensionAccountListFragment$$MemberInjector implements MemberInjector<PaymentExtensionAccountListFragment> {
  @Override public void inject(PaymentExtensionAccountListFragment target, Scope scope) {
    target.configuration = scope.getInstance(ConfigurationManager.class).getCoopConfiguration();
    target.preferences = scope.getInstance(SharedPreferences.class);
  }
}
