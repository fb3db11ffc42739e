/*
 * Fills a RoundUpAccountListFragment's prefs field with the SharedPreferences bound in the
 * Toothpick scope. Nothing else is set, and no BaseFragment injector runs.
 */
package coop.nisc.android.core.ui.fragment;

import android.content.SharedPreferences;

import toothpick.MemberInjector;
import toothpick.Scope;

/** Sets the fragment's injected preferences (the current provider's). */
public final class RoundUpAccountListFragment$$MemberInjector implements MemberInjector<RoundUpAccountListFragment> {
  @Override public void inject(RoundUpAccountListFragment target, Scope scope) {
    target.prefs = scope.getInstance(SharedPreferences.class);
  }
}
