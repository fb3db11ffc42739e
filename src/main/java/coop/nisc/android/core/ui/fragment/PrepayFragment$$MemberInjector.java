package coop.nisc.android.core.ui.fragment;

import coop.nisc.android.core.preference.PreferenceManager;

import toothpick.MemberInjector;
import toothpick.Scope;

/** Generated MemberInjector. Do not modify! */
public final class PrepayFragment$$MemberInjector implements MemberInjector<coop.nisc.android.core.ui.fragment.PrepayFragment> {
  @Override public void inject(coop.nisc.android.core.ui.fragment.PrepayFragment target, Scope scope) {
    // Sets the package-private preferenceManager field, read for the prepaid payment settings.
    target.preferenceManager = (PreferenceManager) scope.getInstance(PreferenceManager.class);
  }
}
