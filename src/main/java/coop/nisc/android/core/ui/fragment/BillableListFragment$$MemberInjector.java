package coop.nisc.android.core.ui.fragment;

import android.content.SharedPreferences;

import toothpick.MemberInjector;
import toothpick.Scope;

/** Generated MemberInjector. Do not modify! */
public final class BillableListFragment$$MemberInjector implements MemberInjector<coop.nisc.android.core.ui.fragment.BillableListFragment> {
  @Override public void inject(coop.nisc.android.core.ui.fragment.BillableListFragment target, Scope scope) {
    // Sets the package-private preferences field (the current provider's preferences).
    target.preferences = (SharedPreferences) scope.getInstance(SharedPreferences.class);
  }
}
