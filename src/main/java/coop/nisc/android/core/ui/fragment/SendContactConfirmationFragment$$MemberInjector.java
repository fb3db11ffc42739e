/*
 * Fills a SendContactConfirmationFragment from a Toothpick scope.
 */
package coop.nisc.android.core.ui.fragment;

import coop.nisc.android.core.preference.PreferenceManager;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class SendContactConfirmationFragment$$MemberInjector implements MemberInjector<SendContactConfirmationFragment> {
  private final MemberInjector<BaseFragment> superMemberInjector = new BaseFragment$$MemberInjector();

  @Override public void inject(SendContactConfirmationFragment target, Scope scope) {
    // BaseFragment's fields are set first here, before the preference manager, which is the
    // reverse of the order in most injectors above.
    superMemberInjector.inject(target, scope);
    target.preferenceManager = scope.getInstance(PreferenceManager.class);
  }
}
